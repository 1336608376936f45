/*
 * Reacts to session start and end broadcasts: a start notifies the shared SessionManager and
 * starts JunkService, and an end stops JunkService.
 */
package com.tormerio.device.clean.junk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormerio.device.clean.junk.service.JunkService;
import com.priledor.style.picscollage.DeviceUtils;
import com.priledor.style.picscollage.SessionManager;

public class JunkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        String action = intent.getAction();
        // TextUtils.isEmpty is true for null as well, so the switch below never gets a null
        // string, which would throw.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Any other action matches no case and is ignored.
        switch (action) {
            case "hs.app.session.SESSION_START":
                final SessionManager sessionManager = SessionManager.InstanceHolder.getInstance();
                // Session start handling must run on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    sessionManager.onSessionStart();
                } else {
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sessionManager.onSessionStart();
                        }
                    });
                }
                // The service is started whether the session-start call ran directly or was posted
                // for later.
                DeviceUtils.startServiceSafely(context, new Intent(context, JunkService.class));
                break;
            case "hs.app.session.SESSION_END":
                DeviceUtils.stopServiceSafely(context, new Intent(context, JunkService.class));
                break;
        }
    }
}
