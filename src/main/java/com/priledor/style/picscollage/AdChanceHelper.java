package com.priledor.style.picscollage;

import android.text.TextUtils;

/**
 * Ad chances: the app reached a point where a placement's ad may show next. The chance is logged,
 * and with a count the placement is asked to have that many ads ready.
 */
public final class AdChanceHelper {
    private static final String[] SECTIONS = {"nativeAds", "expressAds", "interstitialAds", "rewardedAds"};

    private AdChanceHelper() {
    }

    public static void recordChance(int count, String placement, int type) {
        AdEventLogger.logChance(placement);
        AdUnitIds.preload(count, placement, type);
    }

    public static void reportChance(int count, String placement, int type) {
        recordChance(count, placement, type);
    }

    public static void recordChance(String placement, int type) {
        AdEventLogger.logChance(placement);
    }

    /** The placement's name when the ad config has it, else "". */
    public static String getPlacement(String placement) {
        if (TextUtils.isEmpty(placement)) {
            return "";
        }
        for (String section : SECTIONS) {
            if (!RemoteConfig2.getMap(section, placement).isEmpty()) {
                return placement;
            }
        }
        return "";
    }
}
