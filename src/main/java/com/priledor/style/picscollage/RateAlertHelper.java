/*
 * Decides whether to show a rate prompt and stores the user's answer in SettingsStore.
 * showRateAlertIfNeeded combines a config switch, a session bound, a shown-times counter and a
 * one-day snooze. It then builds one of four dialogs chosen by config and wires its buttons to the
 * private handlers. The handlers reduce to three outcomes: rate now marks the app rated, nope sets
 * a flag, and later stores the click time. Rate and nope also reset that time to -1.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.TimeUnit;

public class RateAlertHelper {

    private static final String LOG_TAG = "dpt";

    /**
     * 记录点击稍后提醒的时间
     */
    private static void recordLaterClickTime() {
        // showRateAlertIfNeeded measures its one-day snooze from this timestamp.
        SettingsStore.getInstance().putLong("rate_alert_later_click_time", System.currentTimeMillis());
    }

    private static void onRateNowButton(View view) {
        onRateNowClicked();
    }

    /**
     * 点击不再询问的事件通知
     */
    private static void onNopeButton(View v) {
        onNopeClicked();
    }

    private static void onLaterButton(View view) {
        recordLaterClickTime();
    }

    private static void onNopeButtonAlt(View view) {
        onNopeClicked();
    }

    private static void onNopeCancel(DialogInterface dialog) {
        onNopeClicked();
    }

    private static void onLaterButtonAlt(View view) {
        recordLaterClickTime();
    }

    private static void onNopeButtonTwo(View view) {
        onNopeClicked();
    }

    private static void onRateNowButtonAlt(View view) {
        onRateNowClicked();
    }

    private static void onNopeButtonThree(View view) {
        onNopeClicked();
    }

    private static void onNopeButtonFour(View view) {
        onNopeClicked();
    }

    private static void onLaterClick(View view) {
        recordLaterClickTime();
    }

    private static void onCancelNope(DialogInterface dialog) {
        onNopeClicked();
    }

    /**
     * With no config value, the limit is 2 shows.
     */
    private static int getShowTimesLimit() {
        return ConfigManager.getInt(2, "Application", "RateAlert", "showTimes");
    }

    /**
     * 点击立即前往评论的事件通知
     */
    private static void onRateNowClicked() {
        EventTracker.logEvent("custom_theme_simulate_rate_ratenow_clicked");
        RateStore.markRated();
        clearLaterClickTime();
    }

    /**
     * 点击不再询问的事件通知
     */
    private static void onNopeClicked() {
        SettingsStore.getInstance().putBoolean("rate_alert_nope_click", true);
        clearLaterClickTime();
    }

    private static void clearLaterClickTime() {
        // showRateAlertIfNeeded treats -1 as "no later click recorded", so the snooze path cannot
        // fire after a rate or nope answer.
        SettingsStore.getInstance().putLong("rate_alert_later_click_time", -1L);
    }

    /**
     * Because && binds tighter than ||, the condition is (enable && configured sessionId >=
     * current session && counter == 0) || (later time set && more than one day ago && counter <
     * limit). The show cap therefore limits only the snooze branch. Example with limit 2: the
     * first eligible session shows the prompt and sets the counter to 1. A later tap 25 hours
     * earlier shows it again and sets the counter to 2. After that, nothing shows.
     */
    public static boolean showRateAlertIfNeeded(Activity activity) {
        // 总开关
        boolean allEnable = ConfigManager.getBoolean(false, "Application", "RateAlert", "enable");
        // 控制显示开始session
        boolean sessionIdCheck = ConfigManager.getInt(1, "Application", "RateAlert", "sessionId") >= FrameworkSessionHelper.getCurrentSessionId();
        // 是否已经显示过
        final boolean clickedNopeOrRated = SettingsStore.getInstance().getInt("rate_alert_showed_times", 0) != 0;
        // 应该显示RateAlert
        final boolean shouldShowRateAlert = allEnable && sessionIdCheck && !clickedNopeOrRated || (
                SettingsStore.getInstance().getLong("rate_alert_later_click_time", -1L) != -1L &&
                System.currentTimeMillis() - SettingsStore.getInstance().getLong("rate_alert_later_click_time", System.currentTimeMillis()) > TimeUnit.DAYS.toMillis(1)
        ) && !(SettingsStore.getInstance().getInt("rate_alert_showed_times", 0) >= getShowTimesLimit());

        if (shouldShowRateAlert) {

            // This is false only on the last allowed show. With limit 2, the first show (counter
            // 0) passes true and the second (counter 1) passes false.
            boolean thisTimeShouldDelayRate = SettingsStore.getInstance().getInt("rate_alert_showed_times", 0) != getShowTimesLimit() - 1;
            EventTracker.logEvent("rate_alert_show");
            BaseAlertDialog rateAlert = null;
            // Type "0" and any unknown value both build a RateDialog where close and cancel count
            // as nope. Type "1" wires only later and nope. Types "2" and "3" get no handlers, so
            // their actions change none of the stored state here.
            switch (ConfigManager.getString("0", "Application", "RateAlert", "CurrentType")) {
                case "0":
                    rateAlert = new RateDialog(activity, thisTimeShouldDelayRate);
                    ((RateDialog) rateAlert).rateNowClickListener = RateAlertHelper::onRateNowButton;
                    ((RateDialog) rateAlert).nopeClickListener = RateAlertHelper::onNopeButton;
                    ((RateDialog) rateAlert).laterClickListener = RateAlertHelper::onLaterButton;
                    ((RateDialog) rateAlert).closeClickListener = RateAlertHelper::onNopeButtonAlt;
                    rateAlert.setOnCancelListener(RateAlertHelper::onNopeCancel);
                    break;
                case "1":
                    rateAlert = new DownloadAlertDialog(activity, thisTimeShouldDelayRate);
                    ((DownloadAlertDialog) rateAlert).laterClickListener = RateAlertHelper::onLaterButtonAlt;
                    ((DownloadAlertDialog) rateAlert).nopeClickListener = RateAlertHelper::onNopeButtonTwo;
                    break;
                case "2":
                    rateAlert = new FeedbackDialog(activity);
                    break;
                case "3":
                    rateAlert = new PermissionDialog(activity);
                    break;
                default:
                    rateAlert = new RateDialog(activity, thisTimeShouldDelayRate);
                    ((RateDialog) rateAlert).rateNowClickListener = RateAlertHelper::onRateNowButtonAlt;
                    ((RateDialog) rateAlert).nopeClickListener = RateAlertHelper::onNopeButtonThree;
                    ((RateDialog) rateAlert).closeClickListener = RateAlertHelper::onNopeButtonFour;
                    ((RateDialog) rateAlert).laterClickListener = RateAlertHelper::onLaterClick;
                    rateAlert.setOnCancelListener(RateAlertHelper::onCancelNope);
                    break;
            }
            // The counter is incremented after show() for every dialog type, so feedback and
            // permission dialogs also count toward the limit.
            rateAlert.show();
            int showedTimes = SettingsStore.getInstance().getInt("rate_alert_showed_times", 0);
            SettingsStore.getInstance().putInt("rate_alert_showed_times", showedTimes + 1);
            return true;
        }
        return false;
    }

}
