package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.device.common.HSAppRunningInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the apps that have a running process and gives each its processes: the pids, the first
 * as the app's own pid, and for each the share of the process that is the app's (a process shared
 * by n packages counts 1/n for each).
 */
public final class RunningApps {

    private RunningApps() {
    }

    public static <T extends HSAppRunningInfo> List<T> keepRunning(List<T> apps) {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        List<T> running = new ArrayList<>();
        if (processes == null) {
            return running;
        }
        for (T app : apps) {
            List<Integer> pids = new ArrayList<>();
            List<Double> shares = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String[] packages = process.pkgList;
                if (packages == null || packages.length == 0) {
                    packages = new String[]{process.processName.split(":")[0]};
                }
                for (String packageName : packages) {
                    if (app.getPackageName().equals(packageName)) {
                        pids.add(process.pid);
                        shares.add(1.0 / packages.length);
                        break;
                    }
                }
            }
            if (pids.isEmpty()) {
                continue;
            }
            int[] pidArray = new int[pids.size()];
            double[] shareArray = new double[shares.size()];
            for (int i = 0; i < pidArray.length; i++) {
                pidArray[i] = pids.get(i);
                shareArray[i] = shares.get(i);
            }
            app.setPids(pidArray);
            app.setCpuUsages(shareArray);
            app.setPid(pidArray[0]);
            running.add(app);
        }
        return running;
    }
}
