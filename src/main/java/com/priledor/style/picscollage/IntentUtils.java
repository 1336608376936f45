package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentUtils {
    private IntentUtils() {
    }

    /** True when some activity on the device can handle the intent. */
    public static boolean canResolve(Intent intent) {
        return AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
