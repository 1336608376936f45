/*
 * Process-wide holder of known package-name lists and of app usage data, created lazily through a
 * nested holder class.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SafeAppRegistry {
    /**
     * Arrays.asList lists are fixed-size, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> SYSTEM_PREFIXES =
            Arrays.asList("com.motorola", "system", "com.android", "com.htc", "com.huawei", "com.lge", "com.miui");
    public static final List<String> SOCIAL_APPS =
            Arrays.asList("com.facebook.orca", "com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.twitter.android", "com.skype.polaris", "com.snapchat.android", "com.pinterest", "co.vine.android");
    public static final List<String> GOOGLE_APPS =
            Arrays.asList("com.android.vending", "com.google.android.dialer", "com.google.android.apps.maps", "com.google.android.apps.plus", "com.android.chrome", "com.google.android.apps.walletnfcrel", "com.google.android.videos", "com.google.android.apps.photos", "com.google.android.apps.books", "com.android.providers.userdictionary", "com.google.android.play.games", "com.google.android.apps.magazines", "com.google.android.GoogleCamera");
    public boolean usageLoaded;
    public List<HSAppUsageInfo> usageInfos;

    private SafeAppRegistry() {
        usageLoaded = false;
    }

    public final List<HSAppUsageInfo> getUsageInfos() {
        // Never returns null. Without loaded data, a new empty list is returned on each call, so
        // additions to it are not kept.
        if (usageInfos != null) {
            return usageInfos;
        }
        return new ArrayList<>();
    }

    public static boolean isBatterySaverAvailable() {
        // "Available" means the battery-saver clean is not marked as still valid for the current
        // session.
        return !BatterySaverContentProvider.getCleanValidInCurrentSession();
    }

    public static SafeAppRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class on first access, so INSTANCE is built once, lazily, without
     * explicit locking.
     */
    static final class SingletonHolder {
        private static final SafeAppRegistry INSTANCE = new SafeAppRegistry();
    }
}
