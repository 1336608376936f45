package com.priledor.style.picscollage;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * The lock screen's state as the camera and its screens need it.
 */
public final class LockerUtils {

    /** True when the lock screen asks for a PIN, pattern or password. */
    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** The gallery stays locked behind a secure lock screen. */
    public static boolean isGalleryLockEnabled(Context context) {
        return isKeyguardSecure(context);
    }

    /**
     * True when the lock screen is showing and a window can dismiss it: always when it is not
     * secure, and when it is secure only if secureAllowed.
     */
    public static boolean shouldDismissKeyguard(Context context, boolean secureAllowed) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            return false;
        }
        return secureAllowed || !keyguardManager.isKeyguardSecure();
    }
}
