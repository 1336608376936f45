package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FloatPermissionFlow {

    /**
     * Main-looper poller. 302 checks overlay permission every 2000 ms until granted and then runs
     * the callback; 303 stops it. 300 and 301 do the same for accessibility and dismiss the tip on
     * grant.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    Runnable usageRunnable = (Runnable) msg.obj;
                    if (AccessibilityUtils.isAccessibilityEnabled()) {
                        PermissionTipManager.getInstance().dismiss();
                        // A null callback is allowed, and polling still ends on grant.
                        if (usageRunnable != null) {
                            usageRunnable.run();
                        }
                        return;
                    } else {
                        Message message = Message.obtain();
                        message.what = 300;
                        message.obj = usageRunnable;
                        sendMessageDelayed(message, 2000L);
                        return;
                    }
                case 301:
                    removeMessages(300);
                    break;
                case 302:
                    Runnable overlayRunnable = (Runnable) msg.obj;
                    if (OverlayPermission2.hasOverlayPermission()) {
                        if (overlayRunnable != null) {
                            overlayRunnable.run();
                        }
                        return;
                    } else {
                        Message message = Message.obtain();
                        message.what = 302;
                        message.obj = overlayRunnable;
                        sendMessageDelayed(message, 2000L);
                        return;
                    }
                case 303:
                    removeMessages(302);
                    break;
            }
        }
    };

    private FloatPermissionFlow() {
    }

    private static volatile FloatPermissionFlow instance;

    public static FloatPermissionFlow getInstance() {
        if (instance == null) {
            synchronized (FloatPermissionFlow.class) {
                if (instance == null) {
                    instance = new FloatPermissionFlow();
                }
            }
        }

        return instance;
    }

    public final void showGuide(Activity activity, Runnable runnable) {
        AccessibilityUtils.openOverlaySettings(activity);

        // Pending checks and timeout are dropped, so repeated calls keep one poll loop with a
        // fresh 60-second limit.
        handler.removeMessages(302);
        handler.removeMessages(303);
        Message message = Message.obtain();
        message.what = 302;
        message.obj = runnable;
        handler.sendMessageDelayed(message, 2000L);
        // Overlay polling stops after 60000 ms whether or not permission was granted.
        handler.sendEmptyMessageDelayed(303, 60000L);

        PermissionTipManager.getInstance().show(AppContext.getContext(), getPermissionMessage(), 1002);
    }

    /**
     * Inserts the app name into the overlay-permission text.
     */
    private static String getPermissionMessage() {
        return String.format(AppContext.getContext().getString(R.string.junk_float_permission), AppContext.getContext().getString(R.string.app_name));
    }
}
