/*
 * Small device helpers: dp-to-pixel conversion using the app context's display density, an
 * active-network connectivity check, and a check whether a package is installed.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class DeviceUtils2 {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 2.625 is 26.25 and gives 26.
        return Math.round(dp * (AppContext.getContext().getResources().getDisplayMetrics().density));
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        try {
            ni = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            ;
        }

        return ni != null && ni.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        if (context == null || TextUtils.isEmpty(packagename)) {
            return false;
        }

        boolean isInstalled = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
            if (applicationInfo != null) {
                isInstalled = true;
            }
        } catch (Exception ex) {
            ;
        }

        return isInstalled;
    }

}
