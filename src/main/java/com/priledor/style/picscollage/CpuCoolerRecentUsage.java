/*
 * Reports whether the CPU cooler's stored last-use timestamp lies within five minutes of now; a
 * missing timestamp (-1) yields false.
 */
package com.priledor.style.picscollage;

public final class CpuCoolerRecentUsage {

    public static boolean isRecentlyUsed() {
        final Preferences preferences =
                Preferences.getInstance("com.honeycomb.launcher.cpu.cooler.prefs");

        final long lastUseTime = preferences.getLong("last_cpu_cooler_used_time", -1L);

        return System.currentTimeMillis() - lastUseTime < 5 * 60 * 1000L;
    }
}
