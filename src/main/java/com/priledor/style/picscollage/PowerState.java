package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

/**
 * The device's power state that weighs the app usage scores: usage while the device runs on its
 * battery counts more (the strong factor), and more again while the screen is on (the weak
 * factor). init reads it once, off the main thread; refresh reads it again after each use.
 */
public final class PowerState {
    private static volatile boolean onBattery;
    private static volatile boolean screenOn;

    private PowerState() {
    }

    public static void init() {
        refresh();
    }

    public static void refresh() {
        Context context = AppContext.get();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        onBattery = battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0;
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenOn = power != null && power.isInteractive();
    }

    public static boolean isStrongFactorActive() {
        return onBattery;
    }

    public static boolean isWeakFactorActive() {
        return screenOn;
    }
}
