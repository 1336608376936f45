package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The time this app was first installed, from the package manager; 0 when it can't be read.
 */
public final class InstallTimeHelper {
    public static long getInstallTime() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
