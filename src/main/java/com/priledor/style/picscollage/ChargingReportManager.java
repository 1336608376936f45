/*
 * Tracks charge sessions from BatteryMonitor state changes and keeps the last long-enough one as
 * pendingReport. chargeState is -1 before any state is seen, 0 while discharging and 1 while
 * charging; startCharging and stopCharging move between these and fill or reset chargeSession.
 * ReportTask opens the report screen, manual or regular, and stamps the last-show time.
 * shouldShowReport and canShowReport compare that time against the configured interval. The single
 * instance comes from SingletonHolder.
 */
package com.priledor.style.picscollage;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class ChargingReportManager {
    public final ChargeSession chargeSession = new ChargeSession();
    public ChargeStats pendingReport;
    public ChargeStats currentReport;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ReportTask reportTask = new ReportTask();
    public int chargeState = -1;
    /**
     * Set to 1 once the full-charge time is stored for the current session and back to 0 when the
     * session ends, so fullTime keeps only the first full moment.
     */
    private int lastChargeState = -1;
    /**
     * Set by ChargingClickReceiver when a push click arrives before the user is present.
     */
    public boolean unlockPending;
    public boolean reportLaunched;
    public BroadcastReceiver clickReceiver;

    public final class ReportTask implements Runnable {
        /**
         * Must be set before the task runs; while it is null, run does nothing.
         */
        ChargeStats report;

        private ReportTask() {
        }

        @Override
        public final void run() {
            if (this.report == null) {
                return;
            }
            try {
                // Set before launching, and put back to false only if starting the activity
                // throws.
                ChargingReportManager.this.reportLaunched = true;
                // The show time is written before the launch, so it is stored even if the launch
                // then throws.
                SettingsStore.createWithName(AppContext.get(), "PREF_FILE_NAME_CHARGING_REPORT")
                        .putLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", System.currentTimeMillis());
                // Manual mode opens the improver screen with the same report plus an origin extra
                // of "unlock"; otherwise the report activity opens. Both launches clear the task.
                if (ChargingModuleHelper.isManualMode()) {
                    AppContext.get().startActivity(new Intent(AppContext.get(), ChargingImproverManualActivity.class).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).
                            putExtra("EXTRA_KEY_CHARGING_REPORT", this.report).
                            putExtra("intent_extras_from", "unlock"));
                } else {
                    AppContext.get().startActivity(new Intent(AppContext.get(),
                            ChargingReportActivity.class).addFlags(Intent.
                            FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("EXTRA_KEY_CHARGING_REPORT",
                            this.report));
                }
            } catch (Exception e) {
                ChargingReportManager.this.reportLaunched = false;
                e.printStackTrace();
            }
        }
    }

    public final void onPushClicked() {
        EventTracker.logEvent("charging_push_clicked");
        BoostLauncher.launchBatterySaverScan(AppContext.get(), "charging_push", true);
        // The field is nulled after unregistering, so a second click does not unregister again,
        // which Android rejects with an exception.
        if (this.clickReceiver != null) {
            AppContext.get().unregisterReceiver(this.clickReceiver);
            this.clickReceiver = null;
        }
    }

    final void onBatteryStateChanged(BatteryMonitor.ChargingState chargingState) {
        switch (chargingState) {
            case STATE_CHARGING_CONTINUOUS:
            case STATE_CHARGING_TRICKLE:
            case STATE_CHARGING_SPEED:
                startCharging();
                return;
            case STATE_DISCHARGING:
                stopCharging();
                return;
            case STATE_CHARGING_FULL:
                // startCharging runs first, so a session first seen at full still gets a start
                // time and level before the full time is stored.
                startCharging();
                recordChargeFull();
                return;
            default:
                return;
        }
    }

    public static boolean shouldShowReport(ChargeStats report) {
        if (report != null) {
            // Beyond the checks canShowReport makes, this also needs the show flag cleared and a
            // high enough click rate. With no stored show time, the -1 default makes the elapsed
            // value about the current time, so the interval check passes. Example: with a
            // 30-minute interval of 1,800,000 ms, a report shown 20 minutes ago fails.
            if (ChargeAssistantManager.getInstance().isEnabled() &&
                    ChargingModuleHelper.isShowFlagCleared() &&
                    ChargingModuleHelper.isClickRateEnough() &&
                    System.currentTimeMillis() - SettingsStore.createWithName
                            (AppContext.get(), "PREF_FILE_NAME_CHARGING_REPORT").
                                    getLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", -1L) >=
                            getReportIntervalMillis() && report.getChargingDuration() >= getMinChargeMillis()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canShowReport(ChargeStats report) {
        if (report != null) {
            if (ChargeAssistantManager.getInstance().isEnabled() &&
                    System.currentTimeMillis() - SettingsStore.createWithName
                            (AppContext.get(), "PREF_FILE_NAME_CHARGING_REPORT").
                                    getLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", -1L) >=
                            getReportIntervalMillis() && report.getChargingDuration() >= getMinChargeMillis()) {
                return true;
            }
        }
        return false;
    }

    private ChargingReportManager() {
        BatteryMonitor.getInstance().addListener(new BatteryMonitor.Listener() {
            @Override
            public final void onRemainingMinutesChanged(int minutes) {
            }

            @Override
            public final void onBatteryLevelChanged(int percent, int scale) {
            }

            @Override
            public final void onStateChanged(BatteryMonitor.ChargingState oldState, BatteryMonitor.ChargingState newState) {
                ChargingReportManager.this.onBatteryStateChanged(newState);
            }
        });
        // Applies the current state at once, so a charge already in progress when the manager is
        // created opens a session with the current time and level.
        onBatteryStateChanged(BatteryMonitor.getInstance().getChargingState());
    }

    private void recordChargeFull() {
        // Records only while a session is open, and only on the first full state of that session.
        if (this.chargeState == 1 && this.lastChargeState != 1) {
            this.lastChargeState = 1;
            this.chargeSession.fullTime = System.currentTimeMillis();
        }
    }

    private static long getMinChargeMillis() {
        // Config minutes, default 1, converted to milliseconds: 1 × 60 × 1000 = 60,000.
        return (long) (ConfigManager.getInt(1, new String[]{"Application", "Modules", "Charge", "ChargeStatusReport", "ShowTimeMinutes"}) * 60) * 1000;
    }

    private static long getReportIntervalMillis() {
        // The remote value in minutes wins; the config fallback is 30, which gives 30 × 60 × 1000
        // = 1,800,000 ms.
        return (long) (RemoteConfig.getDouble("ChargeReport", "charge_report_show_interval",
                ConfigManager.getInt(30, new String[]{"Application", "Modules", "Charge", "ChargeStatusReport", "IntervalTimeMinutes"}))
                * 60.0d * 1000.0d);
    }

    private void startCharging() {
        // A session opens only from -1 or 0; further charging states while at 1 keep the first
        // start time and level.
        switch (this.chargeState) {
            case -1:
            case 0:
                this.chargeSession.chargeStartTime = System.currentTimeMillis();
                this.chargeSession.startLevel = BatteryMonitor.getInstance().batteryPercent;
                this.chargeState = 1;
                return;
            default:
                return;
        }
    }


    private void stopCharging() {
        switch (this.chargeState) {
            // A first state of discharging moves to 0 without a report, since no session was open.
            case -1:
                this.chargeState = 0;
                return;
            case 0:
                return;
            case 1: {
                ChargeStats chargeStats = this.chargeSession.createReport(System.currentTimeMillis(),
                        BatteryMonitor.getInstance().batteryPercent);
                // A session not strictly longer than the minimum leaves pendingReport unchanged,
                // so it may still hold an earlier report; tryShowImprover shows it later.
                if (chargeStats.getChargingDuration() > getMinChargeMillis()) {
                    this.pendingReport = chargeStats;
                }
                // Reset for every ended session, whether or not its report was kept.
                this.chargeSession.reset();
                this.chargeState = 0;
                this.lastChargeState = 0;
                return;
            }
            default:
                return;
        }
    }

    public static PendingIntent createReportIntent(String action) {
        Intent intent = new Intent(action);
        // Limited to this app's package. With request code 0 and FLAG_UPDATE_CURRENT, calls with
        // the same action share one PendingIntent.
        intent.setPackage(AppContext.get().getPackageName());
        return PendingIntent.getBroadcast(AppContext.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static final class SingletonHolder {
        private static ChargingReportManager instance;

        /**
         * Synchronized, so concurrent first calls build the manager, and register its battery
         * listener, only once.
         */
        public static synchronized ChargingReportManager getInstance() {
            if (instance == null) {
                instance = new ChargingReportManager();
            }
            return instance;
        }
    }
}
