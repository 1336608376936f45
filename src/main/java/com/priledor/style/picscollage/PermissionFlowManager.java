package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PermissionFlowManager {

    private String source = "";
    private PermissionAlertDialog dialog;

    /**
     * Runs on the main looper. Message 300 polls the accessibility state every 2000 ms until it is
     * enabled, and message 301 stops the polling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    Runnable callback = (Runnable) msg.obj;
                    if (AccessibilityUtils.isAccessibilityEnabled()) {
                        // Records that the permission has been granted at least once, before the
                        // callback runs.
                        SettingsStore.createWithName(AppContext.getContext(), "optimizer_permission").commitBoolean("PREF_KEY_HAS_EVER_GRANTED_PERMISSION", true);
                        if (source != null && source.length() > 0) {
                            Analytics.logEvent("Accessibility_Enabled", "From", source);
                        }
                        // Cleared so a later grant is not logged under this source.
                        source = "";
                        PermissionTipManager.getInstance().dismiss();
                        callback.run();
                        if (dialog != null) {
                            // Dismissing a dialog whose window is gone throws
                            // IllegalArgumentException; it is logged and ignored.
                            try {
                                dialog.dismiss();
                                dialog = null;
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = 300;
                    message.obj = callback;
                    sendMessageDelayed(message, 2000L);
                    return;
                case 301:
                    removeMessages(300);
                    return;
                default:
            }
        }
    };

    private static volatile PermissionFlowManager instance;

    public static PermissionFlowManager getInstance() {
        if (instance == null) {
            synchronized (PermissionFlowManager.class) {
                if (instance == null) {
                    instance = new PermissionFlowManager();
                }
            }
        }

        return instance;
    }

    private PermissionFlowManager() {
    }

    public static boolean isGranted() {
        return AccessibilityUtils.isAccessibilityEnabled();
    }

    public final void showGuide(Context c, Runnable callback, String permissionMessage, String source) {
        this.source = source;
        AccessibilityUtils.openAccessibilitySettings(c);

        // Dropping pending messages first keeps one poll loop and stops an earlier 60-second
        // timeout from ending this one early.
        handler.removeMessages(300);
        handler.removeMessages(301);
        Message message = Message.obtain();
        message.what = 300;
        message.obj = callback;
        handler.sendMessageDelayed(message, 2000L);
        // Polling gives up after 60000 ms, about 30 checks at 2000 ms each.
        handler.sendEmptyMessageDelayed(301, 60000L);

        PermissionTipManager.getInstance().show(AppContext.getContext(), permissionMessage, 1003);
    }
}
