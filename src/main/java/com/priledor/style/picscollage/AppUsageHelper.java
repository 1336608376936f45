package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;

/** Readies installed apps for the usage provider's scores. */
public final class AppUsageHelper {

    private AppUsageHelper() {
    }

    /** Clears the app's scores, so an app the provider has no row for scores 0. */
    public static void prepare(HSAppUsageInfo info) {
        info.batteryUsage = 0;
        info.batteryPercent = 0;
    }
}
