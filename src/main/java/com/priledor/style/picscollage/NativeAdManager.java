/*
 * Process-wide singleton that maps native-ad placement names to controllers through NativeAdCache,
 * with static helpers to fetch, preload and count ads. activePlacements registers placement names,
 * and through initialize it installs a RemoteConfig2 listener, once, that rebuilds the cache on a
 * background handler whenever config changes. fetchNativeAds takes one ad from the placement and,
 * when the placement's config enables it, tops up from the standby placement before keeping only
 * NativeAdBase2 items. The static helpers return an empty list or zero when no controller is
 * found.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NativeAdManager {
    private NativeAdCache nativeCache;
    private boolean initialized;
    /**
     * Created lazily under the class lock in getInstance. The constructor is private, so this is
     * the only instance.
     */
    private static NativeAdManager instance = null;

    private NativeAdManager() {
        this.initialized = false;
        this.nativeCache = new NativeAdCache();
    }

    public static PlacementRequest createRequest(String id) {
        return new PlacementRequest(id);
    }

    public static synchronized NativeAdManager getInstance() {
        if (NativeAdManager.instance == null) {
            NativeAdManager.instance = new NativeAdManager();
        }
        return NativeAdManager.instance;
    }

    public final AdPlacementController getPlacement(final Context context, final String placementId) {
        // A placement with no remote config gives a null config, which is passed to getLoader
        // unchanged. The static helpers treat a null controller as having no ads.
        return this.nativeCache.getLoader(context, this.nativeCache.loadConfig(placementId));
    }

    /**
     * Keeps the input order and drops every item that is not a NativeAdBase2.
     */
    static List<NativeAdBase2> filterNativeAds(final List<AdObject> list) {
        final ArrayList<NativeAdBase2> nativeAds = new ArrayList<NativeAdBase2>();
        final Iterator<AdObject> iterator = list.iterator();
        while (iterator.hasNext()) {
            final AdObject adObject = iterator.next();
            if (adObject instanceof NativeAdBase2) {
                nativeAds.add((NativeAdBase2)adObject);
            }
        }
        return nativeAds;
    }

    public static List<NativeAdBase2> fetchNativeAds(final String placementId) {
        AdLog.logWarnWithTag(PlacementRequest.class.getSimpleName(), "Please use the \"fetch\" interface in caution");
        final AdPlacementController placement = getInstance().getPlacement(AppContext2.getContext(), placementId);
        if (placement == null) {
            return new ArrayList<NativeAdBase2>();
        }
        // Asks for exactly one ad. The list returned here is added to below, so it is also what
        // gets filtered and returned.
        final List<AdObject> ads = placement.fetchAds(1, false, placementId);
        // This is the shortfall against the single requested ad. If 0 ads were fetched,
        // shortfall = 1 and one ad is asked from the standby placement; if 1 was fetched,
        // shortfall = 0 and standby is skipped.
        final int shortfall = 1 - ads.size();
        // Fill the shortfall from the standby placement
        if (shortfall > 0 && placement.config.standby.enable && getInstance().getStandbyPlacement() != null) {
            final List<AdObject> standbyAds = getInstance().getStandbyPlacement().fetchAds(shortfall, false, placementId);
            // With de-duplication on, standby ads already present in ads are set aside and the
            // rest are appended. Without it, every standby ad is appended.
            if (placement.config.loaderDeDuplicate) {
                // Duplicates are handed back to the standby placement
                final ArrayList<AdObject> duplicates = new ArrayList<AdObject>();
                for (final AdObject adObject : standbyAds) {
                    if (NetworkUtils.containsAd(ads, adObject)) {
                        duplicates.add(adObject);
                    }
                    else {
                        ads.add(adObject);
                    }
                }
                // Called even when duplicates is empty.
                getInstance().getStandbyPlacement().addAdsAsync(duplicates);
            }
            else {
                ads.addAll(standbyAds);
            }
        }
        return filterNativeAds(ads);
    }

    public static void preloadAds(final int count, final String placementId) {
        // A count of zero or less, or an empty placement ID, is logged and nothing is preloaded.
        if (count <= 0 || TextUtils.isEmpty(placementId)) {
            AdLog.logDebug("Parameter is not legal");
            return;
        }
        final AdPlacementController placement = getInstance().getPlacement(AppContext2.getContext(), placementId);
        if (placement == null) {
            return;
        }
        placement.preloadAds(AppContext2.getContext(), count);
    }

    public static int getAdCount(final String placementId) {
        final AdPlacementController placement = getInstance().getPlacement(AppContext2.getContext(), placementId);
        if (placement == null) {
            return 0;
        }
        return placement.getInventorySize();
    }

    public final void activePlacements(final String... placementIds) {
        AdLog.logInfoWithTag("AcbAdsInit", "AcbNativeAdManager  activePlacementInProcess ");
        final NativeAdManager manager = getInstance();
        // The order matters: the app context is ensured first, then the config listener is
        // installed, then the names are registered in the cache and stored in RemoteConfig2.
        // manager is the same object as this, because getInstance is the only place an instance is
        // created.
        AppContext2.ensureInitialized();
        manager.initialize();
        this.nativeCache.register(placementIds);
        RemoteConfig2.setValue("CONFIG_PLACEMENTS", placementIds);
        AdLog.logInfoWithTag("AcbAdsInit", "AcbNativeAdManager  activePlacementInProcess end");
    }

    public final AdPlacementController getStandbyPlacement() {
        // The standby placement is looked up by a fixed name, through the same path as any other
        // placement.
        return this.getPlacement(AppContext2.getContext(), "AcbAdsNativeStandby");
    }

    public final synchronized void initialize() {
        // The flag is checked and set under the instance lock, so the listener is added once
        // however often activePlacements runs.
        if (this.initialized) {
            return;
        }
        AdLog.logInfoWithTag("AcbAdsInit", "AcbNativeAdManager  init ");
        this.initialized = true;
        RemoteConfig2.addListener(new ConfigListener() {
            @Override
            public final void onChanged() {
                // The reload is posted to a background handler instead of running on the thread
                // that reports the change.
                BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        NativeAdManager.this.nativeCache.reloadCache();
                    }
                });
            }
        });
        AdLog.logInfoWithTag("AcbAdsInit", "AcbNativeAdManager  init  end");
    }
}
