/*
 * Entry point for interstitial placements. Static calls get the lazily created singleton, resolve
 * a placement name through its InterstitialConfigs to a controller, and then fetch, preload or
 * query ads on that controller. loadAds asks for one ad, tops up from the standby placement of
 * NativeAdManager when none is ready, and wraps the raw ads into showable AdBase types. init,
 * called from activatePlacements, records the start time used in standby logging and makes every
 * remote config change rebuild the cached configs on a background handler.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InterstitialAdManager {
    private static InterstitialAdManager instance = null;
    /**
     * Set by init; loadAds reports the whole seconds elapsed since this moment.
     */
    private static long initTime;

    public static List<AdBase> loadAds(String placement) {
        InterstitialAdManager manager = getInstance();
        Context context = AppContext2.getContext();
        AdPlacementController placementLoader = manager.findPlacement(context, placement);
        if (placementLoader == null) {
            return new ArrayList<AdBase>();
        }
        List<AdObject> ads = placementLoader.fetchAds(1, false, placement);
        // Only one ad is wanted, so leftCount is 1 when the fetch came back empty and 0 otherwise.
        // For example, 1 - 0 = 1 asks the standby pool for one ad.
        int leftCount = 1 - ads.size();
        // Fill up from the standby pool when the placement itself has no ad ready
        if (leftCount > 0 && placementLoader.config.standby.enable) {
            AdPlacementController standbyLoader = NativeAdManager.getInstance().getStandbyPlacement();
            if (standbyLoader != null) {
                List<AdObject> standbyAd = standbyLoader.fetchAds(leftCount, false, placement);
                // With de-duplication, standby ads already present in ads are kept out of the
                // result and handed back to the standby placement asynchronously; the rest are
                // appended.
                if (placementLoader.config.loaderDeDuplicate) {
                    List<AdObject> duplicatedAds = new ArrayList<>();
                    for (AdObject baseAd : standbyAd) {
                        if (NetworkUtils.containsAd(ads, baseAd)) {
                            duplicatedAds.add(baseAd);
                        } else {
                            ads.add(baseAd);
                        }
                    }
                    NativeAdManager.getInstance().getStandbyPlacement().addAdsAsync(duplicatedAds);
                } else {
                    // Without de-duplication every standby ad is appended, and an event is logged
                    // whether or not the pool gave anything. It records the placement loader's
                    // state: its last error code when it is not loading, or the time since init
                    // when it is.
                    ads.addAll(standbyAd);
                    if (!placementLoader.isLoading()) {
                        if (placementLoader.loadResult != null) {
                            FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_ReservePool", "fail_not_running",
                                    String.valueOf(placementLoader.loadResult.errorCode));
                        } else {
                            FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_ReservePool", "fail_not_running",
                                    "error is null");
                        }
                    } else {
                        // Up to 600 seconds the tag is runningCount / 10 followed by "s", so 125 s
                        // gives "12s"; beyond 600 it is "600+".
                        int runningCount = (int) ((System.currentTimeMillis() - initTime) / 1000);
                        if (runningCount <= 600) {
                            FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_ReservePool",
                                    "fail_running", runningCount / 10 + "s");
                        } else {
                            FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_ReservePool", "fail_running",
                                    "600+");
                        }
                    }
                }
            }
        }
        return wrapAds(ads);
    }

    /**
     * The order of checks matters. An AdBase passes through unchanged even if it is also another
     * type, a NativeAdBase2 becomes a NativeInterstitialAd, and a ClickableAd becomes an
     * ExpressInterstitialAd only at exactly 320 by 480. Any other ad is dropped, so the result can
     * be shorter than the input.
     */
    static List<AdBase> wrapAds(List<AdObject> ads) {
        List<AdBase> result = new ArrayList<AdBase>();
        for (AdObject ad : ads) {
            if (ad instanceof AdBase) {
                result.add((AdBase) ad);
            } else if (ad instanceof NativeAdBase2) {
                result.add(new NativeInterstitialAd(ad.getConfig(), (NativeAdBase2) ad));
            } else if (ad instanceof ClickableAd) {
                ClickableAd clickableAd = (ClickableAd) ad;
                if (clickableAd.getAdSize().width == 320 && clickableAd.getAdSize().height == 480) {
                    ExpressInterstitialAd expressAd = new ExpressInterstitialAd(clickableAd.getConfig(),
                            clickableAd);
                    result.add(expressAd);
                }
            }
        }
        return result;
    }

    private InterstitialAdManager() {
    }

    /**
     * Builds and caches one controller per placement name; every static lookup here goes through
     * it.
     */
    private InterstitialConfigs placementConfigs = new InterstitialConfigs();

    public static ThemeAdLoader createRequest(String placemnt) {
        return new ThemeAdLoader(placemnt);
    }

    private boolean initialized = false;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * A non-positive count or an empty placement only logs, and an unknown placement is ignored
     * without any log.
     */
    public static void preload(int count, String placement) {
        if (count <= 0 || TextUtils.isEmpty(placement)) {
            AdLog.logDebug("Parameter is not legal");
        } else {
            InterstitialAdManager manager = getInstance();
            Context context = AppContext2.getContext();
            AdPlacementController placementLoader = manager.findPlacement(context, placement);
            if (placementLoader == null) {
                return;
            } else {
                placementLoader.preloadAds(AppContext2.getContext(), count);
            }
        }
    }

    /**
     * As in getAdCount, an unknown placement yields 0, the same value a placement with no bid
     * would give.
     */
    public static float getEcpm(String placement) {
        InterstitialAdManager manager = getInstance();
        Context context = AppContext2.getContext();
        AdPlacementController placementLoader = manager.findPlacement(context, placement);
        if (placementLoader == null) {
            return 0;
        } else {
            return placementLoader.getTopBid();
        }
    }

    public static int getAdCount(String placement) {
        InterstitialAdManager manager = getInstance();
        Context context = AppContext2.getContext();
        AdPlacementController placementLoader = manager.findPlacement(context, placement);
        if (placementLoader == null) {
            return 0;
        } else {
            return placementLoader.getInventorySize();
        }
    }

    /**
     * Ensures the app context first, then runs init, which does nothing after its first call. Only
     * after that are the placements registered and the array stored in remote config under
     * CONFIG_PLACEMENTS.
     */
    public final void activatePlacements(String ... placements) {
        AdLog.logInfoWithTag("AcbAdsInit","AcbInterstitialAdManager  activePlacementInProcess");
        AppContext2.ensureInitialized();
        InterstitialAdManager.getInstance().init();
        placementConfigs.register(placements);
        RemoteConfig2.setValue("CONFIG_PLACEMENTS", (Object) placements);
        AdLog.logInfoWithTag("AcbAdsInit","AcbInterstitialAdManager  activePlacementInProcess end");
    }

    /**
     * Callers here treat a null controller as an unknown placement.
     */
    public final AdPlacementController findPlacement(Context context, String placement) {
        return placementConfigs.loadPlacement(context, placement);
    }

    public Map<String, Map<String, NativeViewIds>> nativeViewIds = new HashMap<>();
    //投放界面
    public Map<String, Map<String, AdStatistics>> expressViewIds = new HashMap<>();

    /**
     * Synchronized together with the initialized flag, so concurrent callers register only one
     * listener. Each remote config change then posts refreshConfigs to the background handler
     * instead of running it on the notifying thread.
     */
    public synchronized void init() {
        if (initialized) return;
        initTime = System.currentTimeMillis();
        AdLog.logInfoWithTag("AcbAdsInit","AcbInterstitialAdManager  init");
        initialized = true;
        RemoteConfig2.addListener(new ConfigListener() {
            @Override
            public void onChanged() {
                BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        placementConfigs.refreshConfigs();
                    }
                });
            }
        });
        AdLog.logInfoWithTag("AcbAdsInit","AcbInterstitialAdManager  init  end");
    }
}
