/*
 * Ad container view that records the last user action before its window goes away. It logs that
 * action, or an auto-click message tagged with the ad's ids when no action is known. Home and
 * Recents come from one app-wide receiver of close-system-dialogs broadcasts, which a shared
 * TouchKeyDispatcher relays to every registered view, and a press on the view itself is caught in
 * dispatchTouchEvent. A view subscribes when its window becomes visible and unsubscribes when it
 * becomes gone, and at that point the recorded key is classified and cleared.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class TouchKeyAdView extends RelativeLayout {
    private static final String TAG = "etb";
    /**
     * Static, so one dispatcher and one receiver serve every instance for the life of the process.
     */
    private static TouchKeyDispatcher keyCallbacks = new TouchKeyDispatcher();
    private static CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();
    private String adId;
    private String adKey;
    private boolean registered;
    /**
     * Never null: it starts empty and is only ever set to non-empty values, which the string
     * switch below relies on.
     */
    private String touchKey = "";
    private TouchKeyListener touchKeyListener = new TouchKeyListener() {
        @Override
        public final void onEvent(String key) {
            // Empty keys are ignored, so they cannot erase a key already recorded.
            if (!TextUtils.isEmpty(key)) {
                TouchKeyAdView.this.touchKey = key;
                AdLog.logDebugWithTag(TouchKeyAdView.TAG, "Touch Key: " + TouchKeyAdView.this.touchKey);
            }
        }
    };

    public static final class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The reason extra tells Home from Recents; any other or missing reason is ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if ("homekey".equals(reason)) {
                        TouchKeyAdView.keyCallbacks.runOnMainThread("NOTIFICATION_TOUCH_KEY_HOME");
                    } else if ("recentapps".equals(reason)) {
                        TouchKeyAdView.keyCallbacks.runOnMainThread("NOTIFICATION_TOUCH_KEY_RECENT");
                    }
                }
            }
        }
    }

    private TouchKeyAdView(Context context, AdRequestConfig vendorConfig, char c) {
        super(context, null, 0);
        if (vendorConfig != null) {
            // With a null config both ids stay null and appear as null in the logs.
            this.adKey = vendorConfig.joinIds();
            this.adId = vendorConfig.setting.name;
        }
    }

    static {
        // Registered once on the application context when the class loads. Any failure is
        // swallowed, and Home and Recents then go undetected.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            AppContext2.getContext().registerReceiver(closeDialogReceiver, intentFilter);
        } catch (Throwable unused) {
        }
    }

    public TouchKeyAdView(Context context, AdRequestConfig vendorConfig) {
        this(context, vendorConfig, (byte) 0);
    }

    private TouchKeyAdView(Context context, AdRequestConfig vendorConfig, byte b) {
        this(context, vendorConfig, '\0');
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            // Classification runs only when the window has lost focus or the app itself left the
            // activity; in every GONE case the listener is dropped afterwards.
            if (!hasWindowFocus() || "NOTIFICATION_ACTIVITY_LEAVE_BY_APP".equals(this.touchKey)) {
                AdLog.logDebugWithTag(TAG, "onWindowVisibilityGoneAndNoFocus");
                boolean screenOn = false;
                try {
                    screenOn = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Screen off overrides any earlier key. If isScreenOn throws, screenOn stays false
                // and the screen counts as off.
                if (!screenOn) {
                    this.touchKey = "NOTIFICATION_TOUCH_KEY_SCREEN_OFF";
                }
                int keyType;
                // Known keys map to 0 through 4 and are logged with the ad ids; anything else,
                // usually the empty string, maps to -1.
                switch (this.touchKey) {
                    case "NOTIFICATION_TOUCH_KEY_SCREEN_OFF":
                        keyType = 3;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_RECENT":
                        keyType = 2;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_HOME":
                        keyType = 1;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_VIEW":
                        keyType = 4;
                        break;
                    case "NOTIFICATION_ACTIVITY_LEAVE_BY_APP":
                        keyType = 0;
                        break;
                    default:
                        keyType = -1;
                        break;
                }
                switch (keyType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        StringBuilder stringBuilder = new StringBuilder("Touch Key: ");
                        stringBuilder.append(this.touchKey);
                        stringBuilder.append(" _ ");
                        stringBuilder.append(this.adId);
                        stringBuilder.append(" _ ");
                        stringBuilder.append(this.adKey);
                        AdLog.logDebugWithTag(TAG, stringBuilder.toString());
                        break;
                    default:
                        // No known touch key: the view went away without a user action
                        StringBuilder autoClickMessage = new StringBuilder("AcbExpressAd_AutoClick: ");
                        autoClickMessage.append(this.adId);
                        autoClickMessage.append("_");
                        autoClickMessage.append(this.adKey);
                        AdLog.logDebugWithTag(TAG, autoClickMessage.toString());
                        break;
                }
                // Reset so that the next disappearance is judged only by actions after this one.
                this.touchKey = "";
            }
            unregisterKeyListeners();
        } else if (visibility == View.VISIBLE && !this.registered) {
            keyCallbacks.addListener("NOTIFICATION_TOUCH_KEY_HOME", this.touchKeyListener);
            keyCallbacks.addListener("NOTIFICATION_TOUCH_KEY_RECENT", this.touchKeyListener);
            keyCallbacks.addListener("NOTIFICATION_ACTIVITY_LEAVE_BY_APP", this.touchKeyListener);
            this.registered = true;
        }
    }

    private void unregisterKeyListeners() {
        if (this.registered) {
            keyCallbacks.removeListener(this.touchKeyListener);
            this.registered = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any press marks the view as touched and overwrites an earlier Home or Recents key.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchKey = "NOTIFICATION_TOUCH_KEY_VIEW";
            AdLog.logDebugWithTag(TAG, "Touch Key: " + this.touchKey);
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
