package com.priledor.style.picscollage;

import android.os.Build;
import android.provider.Settings;

public final class OverlayPermission {
    public static boolean canDrawOverlays() {
        // Before Android M, overlay permission is granted at install, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(AppContext.get());
        }
    }
}
