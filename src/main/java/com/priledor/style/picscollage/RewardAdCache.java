/*
 * Caches rewarded-ad placement configs built from the rewardedAds section of RemoteConfig2, keyed
 * by placement name. loadConfig builds entries lazily through
 * RewardPlacementConfig.createIfPresent, which yields null for a missing or empty map, and stores
 * only non-null results. reloadCache rebuilds every cached entry, removes those that now yield
 * null, and then calls refresh. getPlacement chains loadConfig into the base getLoader. Both
 * loadConfig and reloadCache hold the instance lock.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RewardAdCache extends PlacementLoaderManager {
    private HashMap<String, RewardPlacementConfig> placementCache = new HashMap<String, RewardPlacementConfig>();

    public RewardAdCache() {

    }

    @Override
    public final boolean isPreloadEnabled(String placement) {
        // Preload is on only when the strategy is "session" or "app", in any letter case. A
        // missing value reads as "".
        String strategy = RemoteConfig2.getString("", new String[]{"rewardedAds", placement, "preload", "strategy"});
        return "session".equalsIgnoreCase(strategy) || "app".equalsIgnoreCase(strategy);
    }

    protected final synchronized void reloadCache() {
        Iterator<Map.Entry<String, RewardPlacementConfig>> it = placementCache.entrySet().iterator();
        while (it.hasNext()) {
            String placementId = it.next().getKey();
            // Replacing a value for an existing key is not a structural change, so the iterator
            // stays valid. Entries are removed only through it.
            RewardPlacementConfig config = RewardPlacementConfig.createIfPresent("rewardedvideoad", placementId, RemoteConfig2.getMap(new String[]{"rewardedAds", placementId}));
            if (config != null) {
                placementCache.put(placementId, config);
            } else {
                it.remove();
            }
        }
        this.refresh();
    }

    protected final AdPlacementController getPlacement(Context context, String placement) {
        return this.getLoader(context, this.loadConfig(placement));
    }

    /**
     * Returns the cached ad config, creating and caching it on first use.
     */
    @Override
    public final synchronized AdPlacementConfig loadConfig(String placement) {
        if (placement == null) {
            return null;
        }

        // Null results are not cached, so an unconfigured placement is read from RemoteConfig2
        // again on each call.
        if (placementCache.get(placement) != null) {
            return placementCache.get(placement);
        }

        RewardPlacementConfig config = RewardPlacementConfig.createIfPresent("rewardedvideoad", placement, RemoteConfig2.getMap(new String[]{"rewardedAds", placement}));

        if (config != null) {
            placementCache.put(placement, config);
        }

        return config;
    }
}
