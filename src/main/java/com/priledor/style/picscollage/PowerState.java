package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.tormerio.device.common.HSAppUsageInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's power state that weighs the app usage scores: usage while the device runs on its
 * battery counts more (the strong factor), and more again while the screen is on (the weak
 * factor). init reads it once, off the main thread; refresh reads it again after each use.
 * The fill methods give an app its absolute counters and their growth since package_info last
 * stored them.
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

    /** The network bytes of each installed package's uid, as initBytes last read them. */
    private static volatile Map<String, Long> bytes = new HashMap<>();

    public static void initBytes() {
        Map<String, Long> read = new HashMap<>();
        for (ApplicationInfo info : AppContext.get().getPackageManager().getInstalledApplications(0)) {
            read.put(info.packageName, uidBytes(info.uid));
        }
        bytes = read;
    }

    public static long getBytes(String packageName) {
        Long value = bytes.get(packageName);
        return value == null ? 0 : value;
    }

    private static long uidBytes(int uid) {
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }

    /** CPU milliseconds of the app's running processes (startTime) and their growth (cpuTime). */
    public static void fillPower(HSAppUsageInfo app) throws IOException {
        long ticks = 0;
        int[] pids = AppUsageHelper.runningPids.get(app.getPackageName());
        for (int pid : pids == null ? new int[0] : pids) {
            String[] stat = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/stat"))).trim().split(" ");
            if (stat.length > 14) {
                ticks += Long.parseLong(stat[13]) + Long.parseLong(stat[14]);
            }
        }
        app.startTime = ticks * 10;
        long stored = UsageDataHelper.getInstance().queryPackageValue(app.getPackageName(), "abs_cpu_time");
        app.cpuTime = app.startTime > stored ? app.startTime - stored : 0;
    }

    /** Network bytes of the app's uid (totalUsageTime) and their growth (lastUsedTime). */
    public static void fillMobile(HSAppUsageInfo app) {
        app.totalUsageTime = uidBytes(app.getUid());
        long stored = UsageDataHelper.getInstance().queryPackageValue(app.getPackageName(), "abs_traffic_data");
        app.lastUsedTime = app.totalUsageTime > stored ? app.totalUsageTime - stored : 0;
    }

    /** CPU time used while the screen is off keeps the device awake: it counts as wake lock time. */
    public static void fillBattery(HSAppUsageInfo app) {
        app.wakeLock = isWeakFactorActive() ? 0 : app.cpuTime;
        app.resumeTime = UsageDataHelper.getInstance().queryPackageValue(app.getPackageName(), "abs_wake_lock") + app.wakeLock;
    }
}
