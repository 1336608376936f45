/*
 * Reads the app's own version code and name from the PackageManager, returning -1 or null when the
 * context is null or the package lookup fails. Two static levels are kept here and compared by
 * AcbAdsManager.init to decide whether the stored theme path map is discarded.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取版本号 获取版本名字 等操作
 */
public final class AppVersionInfo {


    /**
     * Static and mutable with a default of 0; when it is greater than minLevel, init clears the
     * stored theme path map.
     */
    public static int maxLevel;
    public static int minLevel;


    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return -1;
        }
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名字
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        String verName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
            // An empty version name is reported as null, just like a missing one.
            if (verName == null || verName.length() <= 0) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
