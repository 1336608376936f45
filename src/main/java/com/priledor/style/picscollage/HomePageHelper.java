/*
 * Reads home policy from ConfigManager: home opens unless ShouldOpenHome exists and is false. The
 * home ad shows only when home does not open and the ad flag is on.
 */
package com.priledor.style.picscollage;

public final class HomePageHelper {
    public static boolean shouldOpenHome() {
        return ConfigManager.hasKey("Application", "Policy", "ShouldOpenHome") ? ConfigManager.getBoolean(false, "Application", "Policy", "ShouldOpenHome") : true;
    }

    public static boolean shouldShowHomeAd() {
        return !shouldOpenHome() && ConfigManager.getBoolean(false, "Application", "Ads", "HomePage", "IsEnable");
    }
}
