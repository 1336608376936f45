/*
 * Reports whether the app may read usage statistics through the AppOps usage-stats check for the
 * app's own uid and package, and returns true below Lollipop.
 */
package com.priledor.style.picscollage;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class UsageStatsPermission {
    public static boolean hasUsageStatsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        try {
            final ApplicationInfo applicationInfo = AppContext.getContext().getPackageManager().getApplicationInfo(AppContext.getContext().getPackageName(), 0);
            // Only MODE_ALLOWED counts; a default or ignored mode returns false.
            return ((AppOpsManager)AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // If the app's own package lookup fails, access is reported as missing.
            return false;
        }
    }
}
