package com.priledor.style.picscollage;

import java.util.List;

/**
 * The screens' short names for an ad placement's moments and its ready ads: chances, shows and
 * clicks go to AdEventLogger, preloads and takes to AdUnitIds (by ad type).
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void logChance(String placement) {
        AdEventLogger.logChance(placement);
    }

    public static void logShow(String placement) {
        AdEventLogger.logShow(placement);
    }

    public static void logClick(String placement) {
        AdEventLogger.logClick(placement);
    }

    public static void preloadAdsWith(int count, String placement, int type) {
        AdUnitIds.preload(count, placement, type);
    }

    public static <T> List<T> pollAdsWith(String placement, int type) {
        return AdUnitIds.getAds(placement, type);
    }
}
