package com.priledor.style.picscollage;

/**
 * Tells the charging improver whether the user must clean by hand: the automatic (radical)
 * cleaner stops apps through this app's accessibility service, so without it the manual screen is
 * used.
 */
public final class ManualUseDetector {
    public static boolean isManualUse() {
        return !AccessibilityChecker.isEnabled(AppContext.getContext());
    }
}
