package com.priledor.style.picscollage;

import android.content.Context;

public final class PermissionUtils
{
    /**
     * Receivers of the session broadcasts must hold this permission, which is scoped to this
     * package name.
     */
    public static String getPermissionName(Context context) {
        return context.getPackageName() + ".permission.GOLDENEYE_SECURITY";
    }
}
