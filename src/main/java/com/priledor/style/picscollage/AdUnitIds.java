package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one door to its ad placements, by placement name and ad type: 0 native, 1 express,
 * 2 interstitial, 3 rewarded video. A placement is activated once (register), preloaded where a
 * screen is about to need it (preload and the other names the screens call it by) and its ready
 * ads taken when it shows (getAds and the others).
 */
public final class AdUnitIds {
    public static final int TYPE_NATIVE = 0;
    public static final int TYPE_EXPRESS = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_REWARDED = 3;

    private AdUnitIds() {
    }

    /** Activates the placement with its type's manager, so it can load. */
    public static void register(String placement, int type) {
        switch (type) {
            case TYPE_NATIVE:
                NativeAdManager.getInstance().activePlacements(placement);
                break;
            case TYPE_EXPRESS:
                AcbAdsManager.getInstance().activatePlacements(placement);
                break;
            case TYPE_INTERSTITIAL:
                InterstitialAdManager.getInstance().activatePlacements(placement);
                break;
            case TYPE_REWARDED:
                RewardAdManager.getInstance().activePlacements(placement);
                break;
            default:
                break;
        }
    }

    /** Asks the placement to hold count ads ready. */
    public static void preload(int count, String placement, int type) {
        switch (type) {
            case TYPE_NATIVE:
                NativeAdManager.preloadAds(count, placement);
                break;
            case TYPE_EXPRESS:
                AcbAdsManager.setPlacementStatus(count, placement);
                break;
            case TYPE_INTERSTITIAL:
                InterstitialAdManager.preload(count, placement);
                break;
            case TYPE_REWARDED:
                RewardAdManager.setCacheSize(count, placement);
                break;
            default:
                break;
        }
    }

    public static void preloadAds(int count, String placement, int type) {
        preload(count, placement, type);
    }

    public static void prepareSlot(int count, String placement, int type) {
        preload(count, placement, type);
    }

    public static void configure(int count, String placement, int type) {
        preload(count, placement, type);
    }

    public static void record(int count, String placement, int type) {
        preload(count, placement, type);
    }

    public static void recordPlacement(int count, String placement, int type) {
        preload(count, placement, type);
    }

    public static void reportAdEvent(int count, String placement, int type) {
        preload(count, placement, type);
    }

    /**
     * The placement's ready ads (at most one for interstitial and rewarded placements); an empty
     * list when none is ready or the type has no list of ads.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getAds(String placement, int type) {
        List<?> ads;
        switch (type) {
            case TYPE_NATIVE:
                ads = NativeAdManager.fetchNativeAds(placement);
                break;
            case TYPE_INTERSTITIAL:
                ads = InterstitialAdManager.loadAds(placement);
                break;
            case TYPE_REWARDED:
                ads = RewardAdManager.fetchRewardAds(placement);
                break;
            default:
                ads = null;
                break;
        }
        return ads == null ? new ArrayList<T>() : (List<T>) ads;
    }

    public static <T> List<T> fetchAds(String placement, int type) {
        return getAds(placement, type);
    }

    public static <T> List<T> getAdInstances(String placement, int type) {
        return getAds(placement, type);
    }

    public static <T> List<T> loadCachedAds(String placement, int type) {
        return getAds(placement, type);
    }

    /** The ad SDK's placement id of an app placement: the same name. */
    public static String get(String placement) {
        return placement;
    }

    public static String getAdPlacement(String placement) {
        return get(placement);
    }

    public static String getPlacementName(String placement) {
        return get(placement);
    }
}
