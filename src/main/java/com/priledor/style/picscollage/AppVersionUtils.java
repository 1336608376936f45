package com.priledor.style.picscollage;

import android.content.Context;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * Checks that this build carries the autopilot: its provider class links, and the provider is
 * declared in the manifest. Throws an Error otherwise.
 */
public final class AppVersionUtils {
    public static void check(Context context) {
        // Without the autopilot library, the first touch of its class throws NoClassDefFoundError.
        String authority = AutopilotProvider.a(context).getAuthority();
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new AssertionError("autopilot provider " + authority + " is not declared");
        }
    }
}
