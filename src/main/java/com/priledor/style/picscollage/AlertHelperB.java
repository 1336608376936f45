/*
 * Decides whether to show a one-button prompt about enabling the charging screen and, if so, shows
 * it. showChargingAlert applies three checks in order: the charging feature state, a remote cap on
 * how many times the prompt has appeared, and a session-spacing rule. Only when all three pass
 * does it raise the stored show counter and open the dialog. GlobalFlags.enabled is shared with
 * the dismiss callback, so a call made while a dialog is open returns false. getAlertShowCount
 * reads the same counter that the show path writes.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public class AlertHelperB {
    private static final String logTag = "d".concat("pr");

    /**
     * Returns true only when a dialog was actually opened; every refusal returns false and leaves
     * the counter untouched.
     */
    public static boolean showChargingAlert(Activity activity) {
        boolean shouldShow;
        if (ChargingScreenHelper.isChargingDefaultEnabled()) {
            Logger.info(logTag, "Charging is NOT default disabled");
            shouldShow = false;
        } else {
            ChargingScreenHelper.getInstance();
            if (ChargingScreenHelper.isChargingScreenEverEnabled()) {
                Logger.info(logTag, "Charging enable once");
                shouldShow = false;
            } else if (!ChargingAlertManager.instance.shouldShowAlert()) {
                shouldShow = true;
            } else {
                Logger.info(logTag, "Charging opened");
                shouldShow = false;
            }
        }
        if (shouldShow) {
            // The cap defaults to 3 when the config path has no value, so with that default a
            // stored count of 3 blocks the prompt from then on.
            int maxShowCount = ConfigManager.getInt(3, new String[]{"Application", "FeaturePrompt", "ChargerLockerAlert", "MaxShowCount"});
            Logger.info(logTag, "MaxShowCount: ".concat(String.valueOf(maxShowCount)));
            boolean achievedMaxShowCount = getAlertShowCount() >= maxShowCount;
            if (achievedMaxShowCount) {
                Logger.info(logTag, "Charging enable alert achieved max show count");
                shouldShow = false;
            } else {
                int sessionInterval = ConfigManager.getInt(3, new String[]{"Application", "FeaturePrompt", "ChargerLockerAlert", "SessionInterval"});
                Logger.info(logTag, "SessionInterval: ".concat(String.valueOf(sessionInterval)));
                // The modulo runs only when the interval is positive, so zero or negative values
                // allow every session and never divide by zero. With the default of 3, sessions 1,
                // 5 and 9 pass (id % 4 == 1) and session 2 is refused.
                shouldShow = !(sessionInterval > 0 && FrameworkSessionHelper.getCurrentSessionId() % (sessionInterval + 1) != 1);
                if (!shouldShow) {
                    Logger.info(logTag, "Charging enable alert should not show at session: " + FrameworkSessionHelper.getCurrentSessionId());
                }
            }
        }
        if (shouldShow) {
            // Prevents a second dialog from stacking on an open one; only onAlertDismiss clears
            // the flag.
            if (GlobalFlags.enabled) {
                return false;
            }
            GlobalFlags.enabled = true;

            // The count is raised before the dialog opens, so it counts showings even when the
            // button is never tapped.
            int count = SettingsStore.getInstance(AppContext.getContext()).getInt("pref_key_charging_enable_alert_show_count", 0);
            ++count;
            SettingsStore.getInstance(AppContext.getContext()).putInt("pref_key_charging_enable_alert_show_count", count);
            Analytics.logEvent("alert_charging_show");

            new ConfirmDialog.Builder(activity)
                    .setTitle(AppContext.getContext().getString(R.string.ln))
                    .setMessage(AppContext.getContext().getString(R.string.lm))
                    .setIcon(R.drawable.a0q)
                    .setPositiveButton(AppContext.getContext().getString(R.string.x4),
                            v -> onAlertClick(v))
                    .singleButton()
                    .autoDismiss()
                    .setOnDismissListener(d -> onAlertDismiss(d))
                    .show();
            return true;
        }
        return false;
    }

    private static void onAlertDismiss(final DialogInterface d) {
        GlobalFlags.enabled = false;
    }

    private static void onAlertClick(View v) {
        ChargingModuleHelper.handleClick();
        Analytics.logEvent("alert_charging_click");
    }

    public static int getAlertShowCount() {
        return SettingsStore.getInstance(AppContext.getContext()).getInt("pref_key_charging_enable_alert_show_count", 0);
    }

    public static int getPriority() {
        // Defaults to 0 when the config has no value.
        int priority = ConfigManager.getInt(0, new String[]{"Application", "FeaturePrompt", "ChargerLockerAlert", "Priority"});
        Logger.info(logTag, "Priority: ".concat(String.valueOf(priority)));
        return priority;
    }
}
