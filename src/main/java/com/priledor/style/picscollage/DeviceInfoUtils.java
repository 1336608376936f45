package com.priledor.style.picscollage;

import android.os.Build;

/**
 * Device facts the startup decisions rest on.
 */
public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    /** True on Android 5.0 (API 21) and above, the level the boost notification's layout needs. */
    public static boolean isLevelAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
