package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Links the battery to the charging features: tells the app when the charging stage changes (the
 * charging notification listens), shows the charging push when a charger is plugged in (the offer
 * to turn the charging screen on while it is off) and when the battery is full, says
 * whether the charging screen takes over from the alert and the notification, and, after the user
 * chose the charging screen, brings it up when the screen goes off while the charger is plugged
 * in, and the charging report when the user unlocks.
 */
public final class ChargingAlertManager {
    public static final ChargingAlertManager instance = new ChargingAlertManager();

    private ChargingNotification chargingNotification;
    private BroadcastReceiver screenOffReceiver;

    public static void initialize() {
        instance.start();
    }

    private synchronized void start() {
        if (chargingNotification != null) {
            return;
        }
        chargingNotification = new ChargingNotification();
        ChargingReportManager.SingletonHolder.getInstance(); // follows each charge for the report at unlock
        if (shouldShowAlert()) {
            registerScreenOffListener();
        }
        BatteryMonitor.getInstance().addListener(new BatteryMonitor.Listener() {
            @Override
            public void onStateChanged(BatteryMonitor.ChargingState oldState, BatteryMonitor.ChargingState newState) {
                EventBus.post("com.tormerio.chargingscreen.SYSTEM_BATTERY_CHARGING_STATE_CHANGED");
                // A charger plugged in with the charging screen on: the push with level, stage and time left.
                if (oldState == BatteryMonitor.ChargingState.STATE_DISCHARGING && shouldShowAlert()) {
                    new ChargingPushView(AppContext.getContext(), 0).show();
                } else if (oldState == BatteryMonitor.ChargingState.STATE_DISCHARGING) {
                    // Plugged in with the charging screen off: the push offering it (charging, or already full).
                    new ChargingDisabledPlugView(AppContext.getContext(), newState == BatteryMonitor.ChargingState.STATE_CHARGING_FULL ? 0 : 1).show();
                } else if (newState == BatteryMonitor.ChargingState.STATE_CHARGING_FULL && shouldShowAlert()) {
                    // Charged to full on the charger with the charging screen on.
                    new ChargingFullPushView(AppContext.getContext()).show();
                }
            }

            @Override
            public void onRemainingMinutesChanged(int minutes) {
            }

            @Override
            public void onBatteryLevelChanged(int percent, int scale) {
            }
        });
    }

    /** The charging screen is on, so it shows instead of the charging alert and notification. */
    public boolean shouldShowAlert() {
        return ChargingScreenHelper.isEnabled();
    }

    public synchronized void registerScreenOffListener() {
        if (screenOffReceiver != null) {
            return;
        }
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // Back from the lock screen: the charging report, unless the improver showed.
                    ChargingModuleHelper.tryShowImprover();
                } else if (BatteryMonitor.getInstance().isPlugged()) {
                    ChargingModuleHelper.showChargingScreen();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        AppContext.getContext().registerReceiver(screenOffReceiver, filter);
    }

    public synchronized void unregisterScreenOffListener() {
        if (screenOffReceiver == null) {
            return;
        }
        AppContext.getContext().unregisterReceiver(screenOffReceiver);
        screenOffReceiver = null;
    }
}
