package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Names the app's own keys: the prefix of its preference files and the process it runs in.
 */
public final class KeyUtils {

    /** The prefix of the app's preference file names: the package name, as Android's default file. */
    public static String getKeyPrefix(Context context) {
        return context.getPackageName();
    }

    /** The name of the calling process, e.g. the package name or "package:work". */
    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }
}
