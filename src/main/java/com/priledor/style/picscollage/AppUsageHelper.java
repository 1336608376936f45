package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseIntArray;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Readies installed apps for the usage provider's scores. */
public final class AppUsageHelper {

    /** The pids of each running package, as refresh last read them. */
    static volatile Map<String, int[]> runningPids = new HashMap<>();

    private AppUsageHelper() {
    }

    /** Reads which packages run now, in which processes, and the power state, for PowerState's fills. */
    public static void refresh() {
        Map<String, int[]> pids = new HashMap<>();
        ActivityManager manager = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList == null ? new String[0] : process.pkgList) {
                    int[] old = pids.get(packageName);
                    int[] now = old == null ? new int[1] : java.util.Arrays.copyOf(old, old.length + 1);
                    now[now.length - 1] = process.pid;
                    pids.put(packageName, now);
                }
            }
        }
        runningPids = pids;
        PowerState.refresh();
    }

    /** How many of the apps share each uid: a uid's counters are split evenly among them. */
    public static SparseIntArray countByUid(List<HSAppUsageInfo> apps) {
        SparseIntArray counts = new SparseIntArray();
        for (HSAppUsageInfo app : apps) {
            counts.put(app.getUid(), counts.get(app.getUid()) + 1);
        }
        return counts;
    }

    /** Clears the app's scores, so an app the provider has no row for scores 0. */
    public static void prepare(HSAppUsageInfo info) {
        info.batteryUsage = 0;
        info.batteryPercent = 0;
    }
}
