/*
 * Stops the package named by an HSAppMemory, then kills each process id it lists, through one
 * ActivityManager shared across calls.
 */
package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.lang.reflect.Method;

public final class AppKiller {
    /**
     * Fetched when the class loads; killApp fetches it again if it is null.
     */
    static ActivityManager activityManager = ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE));

    public static void killApp(HSAppMemory memoryInfo) {
        if (activityManager == null) {
            activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        activityManager.killBackgroundProcesses(memoryInfo.getPackageName());
        // Below Lollipop, forceStopPackage is also called by reflection, and any failure there is
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        } else {
            try {
                Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[]{String.class});
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(activityManager, new Object[]{memoryInfo.getPackageName()});
                }
            } catch (Exception e) {
            }
        }
        try {
            // A null pid array is skipped and zero pids are passed over; failures while killing
            // are only printed.
            if (memoryInfo.getPids() != null) {
                for (int pid : memoryInfo.getPids()) {
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
