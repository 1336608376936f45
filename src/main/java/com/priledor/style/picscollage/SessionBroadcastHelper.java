/*
 * Forwards session start and end broadcasts, and two direct requests, to a content provider in
 * this package through Reply.callWithContext. register adds the receiver only when
 * AppVersionUtils.check completes without an Error. It also limits senders to holders of the
 * permission from SystemUtils.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

public final class SessionBroadcastHelper {

    /**
     * Only an Error from the check counts as unavailable; an Exception would propagate to
     * register.
     */
    private static boolean isAutopilotAvailable(Context context) {
        try {
            AppVersionUtils.check(context);
            return true;
        } catch (Error e) {
            return false;
        }
    }

    private static Uri getAutopilotUri() {
        // The authority is the package name plus a fixed suffix, so it always targets a provider
        // of this app.
        return Uri.parse("content://" + AppContext.getContext().getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    //Broadcast & receiver
    private static BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = getAutopilotUri();

            // A switch on a null String throws NullPointerException, so a null action is dropped
            // first.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case SessionManager.SESSION_START:
                    Reply.callWithContext(context, uri, "CALL_MANUAL_SESSION_START", null);
                    break;
                case SessionManager.SESSION_END:
                    Reply.callWithContext(context, uri, "CALL_MANUAL_SESSION_END", null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the session receiver when autopilot is available.
     */
    static void register(Context context) {
        if(!isAutopilotAvailable(context)){
            return;
        }
        IntentFilter sessionFilter = new IntentFilter();
        sessionFilter.addAction(SessionManager.SESSION_START);
        sessionFilter.addAction(SessionManager.SESSION_END);
        // Senders must hold the permission; with no handler given, onReceive runs on the main
        // thread.
        context.registerReceiver(sessionReceiver, sessionFilter, SystemUtils.getSecurityPermission(context), null);
    }

    public static void enableSessionTracking() {
        Uri uri = getAutopilotUri();
        Reply.callWithContext(AppContext.getContext().getApplicationContext(), uri, "CALL_MANUAL_SESSION_ENABLE", null);
    }

    public static void requestRemoteConfig() {
        Uri uri = getAutopilotUri();
        Reply.callWithContext(AppContext.getContext(), uri, "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", null);
    }
}
