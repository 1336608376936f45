/*
 * Stamps the current time for the feature chosen by the constructor's integer, then picks a result
 * page type and passes it to the listener. showResult sets the shared result field to AD before
 * shouldShowChargeScreen runs, because that method reads the field and may overwrite it with
 * CHARGE_SCREEN. The listener is called once per showResult with whatever value the field ends up
 * holding.
 */
package com.priledor.style.picscollage;

public class ResultPageFlow {
    public static final String TAG = "cvr";
    private ResultCallbacks2.ResultListener listener;
    private ResultPage.ResultType result;
    private int resultType;

    ResultPageFlow(ResultCallbacks2.ResultListener listener, int resultType) {
        this.listener = listener;
        this.resultType = resultType;
    }

    public final void showResult() {
        recordUsedTime();

        // Must come before the check below; otherwise a CHARGE_SCREEN from an earlier call would
        // stay in the field.
        result = ResultPage.ResultType.AD;
        if (!shouldShowChargeScreen()) {
            result = ResultPage.ResultType.AD;
        }

        this.listener.onResult(result);
    }

    /**
     * Values 0 to 4 each write the current time under their own preference store and key; any
     * other value writes nothing.
     */
    private void recordUsedTime() {
        switch (resultType) {
            case 0:
                Preferences.getInstance("com.honeycomb.launcher_boost").putLong("last_boost_plus_used_time", System.currentTimeMillis());
                return;
            case 1:
                Preferences.getInstance("com.honeycomb.launcher.battery.prefs").putLong("last_battery_used_time", System.currentTimeMillis());
                return;
            case 2:
                Preferences.getInstance("com.honeycomb.launcher.junk.clean.prefs").putLong("last_junk_clean_used_time", System.currentTimeMillis());
                return;
            case 3:
                Preferences.getInstance("com.honeycomb.launcher.cpu.cooler.prefs").putLong("last_cpu_cooler_used_time", System.currentTimeMillis());
                return;
            case 4:
                Preferences.getInstance("com.honeycomb.launcher.notification.cleaner.prefs").putLong("last_notification_cleaner_used_time", System.currentTimeMillis());
                return;
            default:
                return;
        }
    }

    private boolean shouldShowChargeScreen() {
        ChargingScreenHelper.getInstance();
        boolean isChargingScreenEverEnabled = ChargingScreenHelper.isChargingScreenEverEnabled();
        int intoCount = Preferences.getInstance("com.honeycomb.launcher_boost").getInt("into_battery_protection_count", -1);
        Logger.debug(TAG, "ResultPage show determineWhetherToShowChargeScreen mResultType = " + this.resultType + " intoCount = " + intoCount + " isChargingScreenEverEnabled = " + isChargingScreenEverEnabled);
        // An absent count reads as -1 and is rejected. For example, a count of 2 with the charging
        // screen never enabled selects CHARGE_SCREEN, while a count of 0 or 4 keeps AD.
        if (intoCount != -1 && intoCount <= 3 && intoCount > 0 && !isChargingScreenEverEnabled) {
            result = ResultPage.ResultType.CHARGE_SCREEN;
        }
        return result == ResultPage.ResultType.CHARGE_SCREEN;
    }
}
