package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Utility class to encapsulate framework security permission.
 */

public final class SecurityPermissionUtils {
    /**
     * Get the Framework security permission for Context passed
     * @param context the application context
     * @return the name of the security permission. The string is package name + ".permission.FRAMEWORK_SECURITY"
     */
    public static String getSecurityPermission(Context context) {
        // For package com.example.app this returns com.example.app.permission.FRAMEWORK_SECURITY.
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }
}
