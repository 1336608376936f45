/*
 * Static helpers shared by the charging reminder features: permission and action checks, state
 * labels, minute formatting, and the decisions to launch the charging screen, the charging
 * improver activity, the delayed charging report and the charging notification. Gating state lives
 * partly in memory (improverShown, manualUseChecker) and partly in SettingsStore, where show times
 * and show and click counters persist across runs. showChargingScreen sets improverShown when it
 * launches the improver, which blocks tryShowImprover until resetShownFlag clears it.
 * isClickRateEnough and isManualMode feed the improver decision, and isManualMode also picks which
 * report check tryShowImprover uses.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.NotificationCompat;

import android.support.v4.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

/**
 * 充电提醒的一些共通数据
 */
public final class ChargingModuleHelper {

    // 电量等级的分界值
    private static final int[] thresholds = {};

    private static boolean improverShown = false;

    /**
     * Looks only at the permissions the app's own manifest requests, not at whether they are
     * granted. A missing list, an empty list, no match or any lookup error all give false.
     */
    public static boolean hasPermission(final String permissionName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    AppContext.getContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String permissions[] = packageInfo.requestedPermissions;
            if (permissions == null) {
                return false;
            }
            if (permissions.length <= 0) {
                return false;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (permissionName.equals(permissions[i])) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean isChargingAction(String action) {
        return isChargingPushAction(action);
    }

    /**
     * TextUtils.equals tolerates null, so a null action is simply not a charging action.
     */
    public static boolean isChargingPushAction(String action) {
        return TextUtils.equals(action, "EXTRA_VALUE_CHARGING_REPORT")
                || TextUtils.equals(action, "charging_push")
                || TextUtils.equals(action, "charging_improver");
    }

    /**
     * Maps the current BatteryMonitor charging state to its left-time indicator string. Any state
     * not listed yields an empty string rather than null.
     */
    public static String getStateLabel() {
        Context context = AppContext.getContext();
        String indicator;

        switch (BatteryMonitor.getInstance().getChargingState()) {
            case STATE_DISCHARGING:
                indicator = context.getResources().getString(AppResources3.StringRes.charging_module_discharging_left_time_indicator);
                break;
            case STATE_CHARGING_SPEED:
                indicator = context.getResources().getString(AppResources3.StringRes.charging_module_speed_charging_left_time_indicator);
                break;
            case STATE_CHARGING_CONTINUOUS:
                indicator = context.getResources().getString(AppResources3.StringRes.charging_module_continuous_charging_left_time_indicator);
                break;
            case STATE_CHARGING_TRICKLE:
                indicator = context.getResources().getString(AppResources3.StringRes.charging_module_trickle_charging_left_time_indicator);
                break;
            case STATE_CHARGING_FULL:
                indicator = context.getResources().getString(AppResources3.StringRes.charging_module_finish_charging_left_time_indicator);
                break;
            default:
                indicator = "";
                break;
        }
        return indicator;
    }

    /**
     * Starts at level 1 and adds one for every threshold the battery percent strictly exceeds, so
     * a percent equal to a threshold stays in the lower level.
     */
    public static int getLevel() {
        int batteryLevel = BatteryMonitor.getInstance().batteryPercent;
        int level = 1;
        for (int threshold : thresholds) {
            if (batteryLevel > threshold) {
                level++;
            }
        }
        return level;
    }

    /**
     * For example, 135 gives hour 2 and minute 15, so the result is "2H15Min". 60 gives "1H" with
     * no minute part. 0 or any negative input gives an empty string because neither part is
     * positive.
     */
    public static String formatMinutes(int min) {
        String result = "";
        int hour = ((int) (min / 60));
        if (hour > 0) {
            result += hour + "H";
        }
        int minute = min % 60;
        if (minute > 0) {
            result += minute + "Min";
        }
        return result;
    }

    /**
     * Turning the charging screen on here also registers the screen-off listener, so the setting
     * change and the listener always happen together.
     */
    public static void handleClick() {
        ChargingScreenHelper.setEnabled(true);
        ChargingAlertManager.instance.registerScreenOffListener();
    }

    /**
     * If the charging screen is not marked shown, it is launched and marked, and the method
     * returns without considering the improver.
     */
    public static void showChargingScreen() {
        if (!ChargingScreenHelper.isScreenShown()) {
            Logger.debug("config use past charging screen");
            try {
                // NEW_TASK is needed because the start comes from the application context rather
                // than from an activity.
                Intent intent = new Intent(AppContext.getContext(), ChargingScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ContextCompat.startActivity(AppContext.getContext(), intent, null);
                ChargingScreenHelper.setShowFlag(true);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            return;
        }

        // 充电提升需要与上一次显示间隔配置的分钟数
        double intervalMinutes = ConfigManager.getInt(30, new String[]{"Application", "Modules", "Charge", "PlugInChargeBoost", "IntervalTimeMinutes"});
        long lastShowTime = SettingsStore.getInstance().getLong("PREF_KEY_LAST_SHOW_CHARGING_IMPROVER_TIME_MILLIS", -1);
        // 如果当前与上次显示间隔超过配置的分钟数
        long currentTime = System.currentTimeMillis();
        // All four conditions must hold: the interval has passed, no report has been launched, the
        // click rate reaches 15 percent, and the improver is enabled.
        boolean needShowImprover = (currentTime - lastShowTime) > intervalMinutes * 60 * 1000
                && !ChargingReportManager.SingletonHolder.getInstance().reportLaunched
                && isClickRateEnough()
                && ChargingScreenHelper.isChargingImproverEnabled();
        if (needShowImprover) {
            try {
                // Manual mode opens the manual improver activity, otherwise the radical one. Both
                // get "plugin" as their source extra.
                final Class<?> classClazz = isManualMode() ? ChargingImproverManualActivity.class : ChargingImproverRadicalActivity.class;
                final Intent intent = new Intent(AppContext.getContext(), classClazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("intent_extras_from", "plugin");
                ContextCompat.startActivity(AppContext.getContext(), intent, null);
                // The show time is saved only after startActivity returns. A failed launch leaves
                // the interval clock untouched and clears improverShown.
                SettingsStore.getInstance().putLong("PREF_KEY_LAST_SHOW_CHARGING_IMPROVER_TIME_MILLIS", System.currentTimeMillis());
                improverShown = true;
            } catch (Exception e) {
                improverShown = false;
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Does nothing while improverShown is set. Otherwise it picks a report: a fresh one built from
     * the session when chargeState is 1, else the pending one. It uses shouldShowReport in manual
     * mode and canShowReport otherwise.
     */
    public static void tryShowImprover() {
        if (!improverShown) {
            ChargingReportManager reportManager = ChargingReportManager.SingletonHolder.getInstance();

            boolean configEnabled = ChargeAssistantManager.getInstance().isEnabled();

            boolean dataEnabled;

            if (configEnabled && ChargingScreenHelper.isChargingProtectorEnabled()) {
                ChargeStats report;
                ChargeStats pendingReport;
                if (reportManager.chargeState == 1) {
                    // 创建新的Report对象
                    report = reportManager.chargeSession.createReport(
                            System.currentTimeMillis(),
                            BatteryMonitor.getInstance().batteryPercent
                    );
                } else {
                    report = null;
                }

                // The fresh report wins over the pending one. Whichever is chosen becomes
                // currentReport and the pending slot is cleared, so the pending report is
                // consumed.
                if (ChargingModuleHelper.isManualMode()) {
                    if (ChargingReportManager.shouldShowReport(report)) {
                        reportManager.currentReport = report;
                        reportManager.pendingReport = null;
                        dataEnabled = true;
                    } else if (ChargingReportManager.shouldShowReport(reportManager.pendingReport)) {
                        pendingReport = reportManager.pendingReport;
                        reportManager.currentReport = pendingReport;
                        reportManager.pendingReport = null;
                        dataEnabled = true;
                    } else {
                        dataEnabled = false;
                    }
                } else {
                    if (ChargingReportManager.canShowReport(report)) {
                        reportManager.currentReport = report;
                        reportManager.pendingReport = null;
                        dataEnabled = true;
                    } else if (ChargingReportManager.canShowReport(reportManager.pendingReport)) {
                        pendingReport = reportManager.pendingReport;
                        reportManager.currentReport = pendingReport;
                        reportManager.pendingReport = null;
                        dataEnabled = true;
                    } else {
                        dataEnabled = false;
                    }
                }
            } else {
                dataEnabled = false;
            }

            if (dataEnabled) {
                // Callbacks for the task are removed first, so an earlier scheduled report is
                // replaced rather than shown twice. The config delay defaults to 0 ms, and
                // currentReport is cleared once it is handed to the task.
                ChargingReportManager showManager = ChargingReportManager.SingletonHolder.getInstance();
                if (showManager.currentReport != null) {
                    showManager.mainHandler.removeCallbacks(showManager.reportTask);
                    showManager.reportTask.report = showManager.currentReport;
                    // 按配置的延时显示报告窗口
                    showManager.mainHandler.postDelayed(showManager.reportTask,
                            ConfigManager.getInt(0,
                                    new String[]{"Application", "Modules", "BatteryMonitor", "Report", "WindowShowDelayMillis"}));
                    showManager.currentReport = null;
                }
            }
        }
    }

    /**
     * Posts the charging notification only when the assistant config is enabled and at least an
     * hour (3,600,000 ms) has passed since the last post. The stored time defaults to 0, so the
     * first call passes.
     */
    public static void showChargingPush() {
        boolean configEnabled = ChargeAssistantManager.getInstance().isEnabled();

        if (configEnabled) {
            ChargingReportManager reportManager = ChargingReportManager.SingletonHolder.getInstance();

            // 距离上次弹出，一小时才能够弹窗
            long lastShowTime = SettingsStore.getInstance().getLong("PREF_KEY_LAST_SHOW_CHARGING_PUSH_TIME_MILLIS", 0);
            if (System.currentTimeMillis() - lastShowTime >= 3600000L) {
                final NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    // Tapping the notification body sends "charging.ACTION_CLICK" and the button
                    // sends "charging.ACTION_OK_CLICK". The receiver registered below listens for
                    // both.
                    PendingIntent openIntent = ChargingReportManager.createReportIntent("charging.ACTION_CLICK");
                    final RemoteViews contentView = new RemoteViews(
                            AppContext.getContext().getPackageName(),
                            AppResources3.LayoutRes.notification_organizer_recommend_layout);
                    contentView.setImageViewBitmap(AppResources3.ViewIds.icon, DisplayUtils.decodeScaledBitmap(AppContext.getContext(),
                            AppResources3.DrawableRes.ic_notification_battery,
                            DisplayUtils.getIconSize(AppContext.getContext()),
                            DisplayUtils.getIconSize(AppContext.getContext())));
                    // 通知标题
                    contentView.setTextViewText(AppResources3.ViewIds.desc_head,
                            AppContext.getContext().getString(AppResources3.StringRes.charging_improver_push_title));
                    // 按钮文案
                    contentView.setTextViewText(AppResources3.ViewIds.clean_button,
                            AppContext.getContext().getString(AppResources3.StringRes.ok));

                    contentView.setOnClickPendingIntent(AppResources3.ViewIds.clean_button, ChargingReportManager.createReportIntent("charging.ACTION_OK_CLICK"));

                    TopAppMonitor.InstanceHolder.getInstance();
                    boolean isHomeApp = PackageUtils2.isHomeApp(TopAppMonitor.getTopPackageName());
                    final NotificationCompat.Builder builder;
                    // When the foreground app is a home launcher, the notification gets high
                    // priority and a white accent color. Otherwise it keeps the builder's default
                    // priority.
                    if (isHomeApp) {
                        //桌面应用时通知设为高优先级
                        NotificationCompat.Builder contentBuilder = new NotificationCompat.Builder(AppContext.getContext()).setSmallIcon(AppResources3.DrawableRes.ic_notification)
                                .setContent(contentView);
                        contentBuilder.setContentIntent(openIntent);
                        builder = contentBuilder
                                .setAutoCancel(true)
                                .setWhen(0)
                                .setColor(Color.WHITE);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                    } else {
                        NotificationCompat.Builder contentBuilder = new NotificationCompat.Builder(AppContext.getContext()).setSmallIcon(AppResources3.DrawableRes.ic_notification)
                                .setContent(contentView);
                        contentBuilder.setContentIntent(openIntent);
                        builder = contentBuilder
                                .setAutoCancel(true)
                                .setWhen(0);
                    }
                    // On Android 8.0 and later a notification needs a channel. Creating a channel
                    // whose id already exists does not add a second one, so this runs on each post
                    // and still leaves a single channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId("charging_notification_id");
                        NotificationChannel notificationChannel = new NotificationChannel("charging_notification_id",
                                "charging_notification_channel_name", NotificationManager.IMPORTANCE_HIGH);
                        manager.createNotificationChannel(notificationChannel);
                    }
                    // Any exception in posting, registering or logging is swallowed. If notify
                    // fails, the time is not saved and the next call can try again at once.
                    try {
                        // Cancelling and then notifying with the same id replaces any earlier
                        // charging notification instead of stacking a second one.
                        manager.cancel(103915);
                        manager.notify(103915, builder.build());

                        // The receiver is created and registered only once per report manager, on
                        // the first successful post.
                        if (reportManager.clickReceiver == null) {
                            reportManager.clickReceiver = new ChargingClickReceiver(reportManager);
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("charging.ACTION_CLICK");
                            intentFilter.addAction("charging.ACTION_OK_CLICK");
                            AppContext.getContext().registerReceiver(reportManager.clickReceiver, intentFilter);
                        }

                        // 记录弹出PUSH的时间，用这一次的弹出时间做依据
                        SettingsStore.getInstance().putLong(
                                "PREF_KEY_LAST_SHOW_CHARGING_PUSH_TIME_MILLIS",
                                System.currentTimeMillis());
                        EventTracker.logEvent("charging_push_showed");

                        // 记录显示统计
                        if (ChargeAssistantManager.getInstance().config != null) {
                            EventTracker.logTopicEvent(
                                    ChargeAssistantManager.getInstance().config.getCategory(),
                                    ChargeAssistantManager.getInstance().config.getPushShowEvent()
                            );
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Clearing this flag lets tryShowImprover run again after showChargingScreen has launched the
     * improver.
     */
    public static void resetShownFlag() {
        improverShown = false;
    }

    /**
     * Computes an integer percent of clicks over shows. With the stored defaults of 3 shows and 1
     * click, 1*100/3 is 33, which passes the 15 percent bar. 1 click over 7 shows gives 14 and
     * fails.
     */
    public static boolean isClickRateEnough() {
        int showCount = getShowCount();
        int clickCount = getImproveClickCount();
        return clickCount * 100 / showCount >= 15;
    }

    public interface ManualUseChecker {
        boolean shouldUseManually();
    }

    private static ManualUseChecker manualUseChecker;

    /**
     * With no checker set, manual mode is off.
     */
    public static boolean isManualMode() {
        return manualUseChecker != null && manualUseChecker.shouldUseManually();
    }

    public static void setManualUseChecker(ManualUseChecker checker) {
        manualUseChecker = checker;
    }

    /**
     * The counter starts from the default of 3, so the first call stores 4. The click counter
     * below starts at 1 and first stores 2. Reading and writing are separate calls, not one atomic
     * step.
     */
    public static void incrementShowCount() {
        SettingsStore.getInstance().putInt("PREF_KEY_CHARGING_SHOW_COUNT", getShowCount() + 1);
    }

    private static int getShowCount() {
        return SettingsStore.getInstance().getInt("PREF_KEY_CHARGING_SHOW_COUNT", 3);
    }

    public static void incrementImproveClickCount() {
        SettingsStore.getInstance().putInt("PREF_KEY_CHARGING_IMPROVE_CLICK_COUNT", getImproveClickCount() + 1);
    }

    private static int getImproveClickCount() {
        return SettingsStore.getInstance().getInt("PREF_KEY_CHARGING_IMPROVE_CLICK_COUNT", 1);
    }

    public static void setShowFlag(boolean showFlag) {
        SettingsStore.getInstance().putBoolean("PREF_KEY_CHARGING_SHOW_FLAG", showFlag);
    }

    /**
     * Returns true when the flag was never stored, because the default is false.
     */
    public static boolean isShowFlagCleared() {
        return !SettingsStore.getInstance().getBoolean("PREF_KEY_CHARGING_SHOW_FLAG", false);
    }

    public static boolean isAvailable() {
        return true;
    }
}
