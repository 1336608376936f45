package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Launch bookkeeping: the install time ("first_installation_time" in the default preferences,
 * read by the assistive key's tips and the boost notification) is stored at the first launch,
 * from the package's own install time.
 */
public final class LaunchHelper {
    private static final String PREF_FIRST_INSTALLATION_TIME = "first_installation_time";

    private LaunchHelper() {
    }

    public static void init(Context context) {
        getFirstInstallationTime(context);
    }

    /** The stored install time; stored first when missing. */
    public static long getFirstInstallationTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.contains(PREF_FIRST_INSTALLATION_TIME)) {
            long installTime;
            try {
                installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                installTime = System.currentTimeMillis();
            }
            preferences.edit().putLong(PREF_FIRST_INSTALLATION_TIME, installTime).apply();
        }
        return preferences.getLong(PREF_FIRST_INSTALLATION_TIME, 0L);
    }
}
