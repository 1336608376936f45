package com.priledor.style.picscollage;

/**
 * Reports an ad placement's moments to analytics: the chance (the app reached a point where the
 * placement's ad may show), the show, the click, the reward a rewarded video earns, and the
 * placement coming into use.
 */
public final class AdEventLogger {

    private AdEventLogger() {
    }

    public static void logChance(String placement) {
        Analytics.logEvent("Ad_Chance", "placement", placement);
    }

    public static void logShow(String placement) {
        Analytics.logEvent("Ad_Show", "placement", placement);
    }

    public static void logClick(String placement) {
        Analytics.logEvent("Ad_Click", "placement", placement);
    }

    public static void logReward(String placement) {
        Analytics.logEvent("Ad_Reward", "placement", placement);
    }

    public static void logPlacement(String placement) {
        Analytics.logEvent("Ad_Placement", "placement", placement);
    }
}
