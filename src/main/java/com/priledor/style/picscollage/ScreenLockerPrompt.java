/*
 * Decides whether to show a prompt asking the user to turn on the screen locker, and shows it. The
 * locker must be disabled by default (state 1), never enabled once, and not opened. After that,
 * the persisted show count must be below a configured maximum and the current session must match a
 * configured interval. Showing the prompt increments the count and sets GlobalFlags.enabled until
 * the dialog is dismissed. The positive button turns the locker on.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public class ScreenLockerPrompt {
    private static final String TAG = "dqg";

    public static boolean showScreenLockerAlert(final Activity activity) {
        boolean isEnable = false;
        // Only the third branch makes the prompt eligible. Each of the other branches just logs
        // why it is skipped.
        if (LockerSettings.getDefaultState() != 1) {
            Logger.debug(TAG, "Screen Locker is NOT default disabled");
        } else if (LockerSettings.isEnabledOnce()) {
            Logger.debug(TAG, "Screen locker enable once");
        } else if (!LockerSettings.isOpened()) {
            isEnable = true;
        } else {
            Logger.debug(TAG, "Screen locker opened");
        }

        final boolean enable = isEnable;
        if (enable) {
            final int maxShowCount = ConfigManager.getInt(3, new String[]{"Application", "FeaturePrompt", "ScreenLockerAlert", "MaxShowCount"});
            Logger.debug(TAG, "MaxShowCount: " + maxShowCount);
            if (getShowCount() >= maxShowCount) {
                Logger.debug(TAG, "Screen locker enable alert achieved max show count");
                isEnable = false;
            } else {
                final int sessionInterval = ConfigManager.getInt(3, new String[]{"Application", "FeaturePrompt", "ScreenLockerAlert", "SessionInterval"});
                Logger.debug(TAG, "SessionInterval: " + sessionInterval);
                // With interval N above 0, the prompt is shown only in sessions whose id mod (N+1)
                // is 1. For N=2 that means sessions 1, 4, 7 and so on. An interval of 0 or less
                // disables this filter.
                if ((sessionInterval > 0) && ((FrameworkSessionHelper.getCurrentSessionId() % (sessionInterval + 1)) != 1)) {
                    Logger.debug(TAG, "Screen locker enable alert should not show at session: " + FrameworkSessionHelper.getCurrentSessionId());
                    isEnable = false;
                }
            }
        }

        boolean result = false;
        if (isEnable) {
            // The flag stops a second alert from stacking while one is open. In that case false is
            // returned and the count is left unchanged.
            if (GlobalFlags.enabled) {
                return false;
            }

            result = true;
            GlobalFlags.enabled = true;
            // The count is stored before the dialog appears, so every shown alert counts toward
            // the maximum whichever way it is closed.
            final int showCount = SettingsStore.getInstance(AppContext.getContext()).getInt("pref_key_screen_locker_enable_alert_show_count", 0) + 1;
            SettingsStore.getInstance(AppContext.getContext()).putInt("pref_key_screen_locker_enable_alert_show_count", showCount);
            new ConfirmDialog.Builder(activity).setTitle(AppContext.getContext().getString(R.string.aqo)).setMessage(AppContext.getContext().getString(R.string.aqn)).setImage(R.drawable.a0f)
                    .setPositiveButton(AppContext.getContext().getString(R.string.aqm), view -> onAlertPositiveClick(view)).cancelable().build()
                    .setOnDismissListener(dialogInterface -> onAlertDismissed(dialogInterface)).show();
        }
        return result;
    }

    private static void onAlertPositiveClick(final View view) {
        // This only enables the locker. The shared flag is reset by the dismiss listener.
        LockerSettings.setEnabled(true);
    }

    public static int getShowCount() {
        return SettingsStore.getInstance(AppContext.getContext()).getInt("pref_key_screen_locker_enable_alert_show_count", 0);
    }

    public static int getPriority() {
        final int priority = ConfigManager.getInt(0, new String[]{"Application", "FeaturePrompt", "ScreenLockerAlert", "Priority"});
        Logger.debug(TAG, "Priority: " + priority);
        return priority;
    }

    private static void onAlertDismissed(final DialogInterface dialogInterface) {
        GlobalFlags.enabled = false;
    }
}
