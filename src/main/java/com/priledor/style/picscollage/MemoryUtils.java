/*
 * Reports memory sizes in bytes: the total from the first line of /proc/meminfo, and the available
 * amount from ActivityManager.MemoryInfo.
 */
package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public final class MemoryUtils {
    public static long getTotalMemory() {
        long total = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // Takes the second whitespace-separated field of the first line as kB, so MemTotal:
            // 2000 kB gives 2,048,000. Any read or parse failure leaves the result at 0.
            total = (Long.valueOf(bufferedReader.readLine().split("\\s+")[1]) * 1024);
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public static long getAvailableMemory() {
        ActivityManager am = ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
