package com.priledor.style.picscollage;

/**
 * How many express ads a placement holds ready in its pool, as NativeAdManager.getAdCount tells
 * for native placements; 0 for a placement that is not active.
 */
public final class ExpressAdCache {
    public static int getCachedCount(String placement) {
        AdPlacementController controller = AcbAdsManager.getInstance().getPlacement(AppContext2.getContext(), placement);
        if (controller == null) {
            return 0;
        }
        return controller.getInventorySize();
    }

    private ExpressAdCache() {
    }
}
