package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the battery through the sticky BATTERY_CHANGED broadcast: level, temperature, whether a
 * charger is plugged in, and the charging stage, and tells listeners when they change.
 */
public final class BatteryMonitor {

    public enum ChargingState {
        STATE_DISCHARGING,
        STATE_CHARGING_SPEED,
        STATE_CHARGING_CONTINUOUS,
        STATE_CHARGING_TRICKLE,
        STATE_CHARGING_FULL
    }

    public interface Listener {
        void onStateChanged(ChargingState oldState, ChargingState newState);

        void onRemainingMinutesChanged(int minutes);

        void onBatteryLevelChanged(int percent, int scale);
    }

    /** Speed charging runs up to this level, continuous charging up to full. */
    static final int SPEED_CHARGING_LIMIT = 80;
    /** Rough charging time for one percent, in minutes. */
    static final int CHARGING_MINUTES_PER_PERCENT = 2;

    private static final BatteryMonitor INSTANCE = new BatteryMonitor();

    public int batteryPercent = 100;
    public float temperature;
    private int plugged;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int remainingMinutes;
    private boolean registered;
    private BroadcastReceiver receiver;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static BatteryMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        };
        Intent sticky = AppContext.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(sticky);
        }
    }

    /** Stops following the battery, as when the user turns the charging features off. */
    public synchronized void stop() {
        if (registered) {
            AppContext.getContext().unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void addListener(Listener listener) {
        register();
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isPlugged() {
        register();
        return plugged != 0;
    }

    public ChargingState getChargingState() {
        register();
        return computeState();
    }

    private ChargingState computeState() {
        if (plugged == 0) {
            return ChargingState.STATE_DISCHARGING;
        }
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            return ChargingState.STATE_CHARGING_FULL;
        }
        if (batteryPercent < SPEED_CHARGING_LIMIT) {
            return ChargingState.STATE_CHARGING_SPEED;
        }
        return batteryPercent < 100 ? ChargingState.STATE_CHARGING_CONTINUOUS : ChargingState.STATE_CHARGING_TRICKLE;
    }

    /** Minutes until full while charging, else until empty. */
    public int getRemainingMinutes() {
        register();
        return remainingMinutes;
    }

    void update(Intent intent) {
        ChargingState oldState = computeState();
        int oldPercent = batteryPercent;
        int oldMinutes = remainingMinutes;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            batteryPercent = level * 100 / scale;
        }
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        ChargingState newState = computeState();
        if (plugged != 0) {
            remainingMinutes = newState == ChargingState.STATE_CHARGING_FULL ? 0 : (100 - batteryPercent) * CHARGING_MINUTES_PER_PERCENT;
        } else {
            remainingMinutes = (int) (BatteryInfo.SingletonHolder.getInstance().getRemainingMillis() / 60000);
        }
        for (Listener listener : listeners) {
            if (oldState != newState) {
                listener.onStateChanged(oldState, newState);
            }
            if (oldPercent != batteryPercent) {
                listener.onBatteryLevelChanged(batteryPercent, scale);
            }
            if (oldMinutes != remainingMinutes) {
                listener.onRemainingMinutesChanged(remainingMinutes);
            }
        }
    }
}
