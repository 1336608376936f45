/*
 * Device checks for fingerprint unlock. isFingerprintEnrolled is true only on API 23 and above
 * when the hardware is detected and at least one fingerprint is enrolled. isFingerprintUsable also
 * requires the user's consent flag from AppLockProvider.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * 封装指纹相关设备判断函数
 */
public final class FingerprintUtils {
    /**
     * 指纹功能只有 6.0 以上系统才支持
     */
    @SuppressLint("NewApi")
    public static boolean isFingerprintEnrolled() {
        Context context = AppContext.getContext();
        boolean isEnrolled = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager manager;
                // A null FingerprintManager counts as having no hardware.
                boolean hardwareDetected = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (manager = context.getSystemService(FingerprintManager.class)) != null
                        && manager.isHardwareDetected();
                if (hardwareDetected) {
                    FingerprintManager enrolledManager;
                    boolean hasEnrolled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (enrolledManager = context.getSystemService(FingerprintManager.class)) != null
                            && enrolledManager.hasEnrolledFingerprints();
                    if (hasEnrolled) {
                        isEnrolled = true;
                    }
                }
            }
        } catch (Exception e) {
            // Debuggable builds rethrow the exception. Other builds print it and return false.
            if (AppContext.debuggable) {
                throw e;
            }
            e.printStackTrace();
        }
        return isEnrolled;
    }

    /**
     * Enrollment is checked first; the consent flag is read only when it passes.
     */
    public static boolean isFingerprintUsable() {
        return isFingerprintEnrolled() && AppLockProvider.isUserAgreeUseFingerprint();
    }
}
