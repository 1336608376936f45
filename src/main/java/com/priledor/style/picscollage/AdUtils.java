package com.priledor.style.picscollage;

/**
 * Placement names and activation for the game screens, through AdUnitIds.
 */
public final class AdUtils {
    private AdUtils() {
    }

    public static String getPlacementName(String placement) {
        return AdUnitIds.getPlacementName(placement);
    }

    public static void activateRewardAds(String placement, int type) {
        AdUnitIds.register(placement, type);
    }
}
