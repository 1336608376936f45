/*
 * Caches native-ad placement configs built from the nativeAds section of RemoteConfig2, keyed by
 * placement name, for the PlacementLoaderManager base. loadConfig builds entries lazily and stores
 * them. reloadCache rebuilds every cached entry from current config, drops entries that no longer
 * produce a config, and then calls refresh. Both methods are synchronized on the instance, so a
 * reload and a lookup never interleave.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class NativeAdCache extends PlacementLoaderManager {
    private HashMap<String, AdPlacementConfig> placementCache;

    public NativeAdCache() {
        this.placementCache = new HashMap<String, AdPlacementConfig>();
    }

    protected final synchronized void reloadCache() {
        final Iterator<Map.Entry<String, AdPlacementConfig>> iterator = this.placementCache.entrySet().iterator();
        while (iterator.hasNext()) {
            final String placement = iterator.next().getKey();
            // Calling put on a key that is already present only replaces its value, so the
            // entry-set iterator stays valid. Removal goes through iterator.remove for the same
            // reason.
            final AdPlacementConfig config = AdPlacementConfig.create("nativead", placement, RemoteConfig2.getMap(new String[]{"nativeAds", placement}));
            if (config != null) {
                this.placementCache.put(placement, config);
            }
            else {
                iterator.remove();
            }
        }
        this.refresh();
    }

    @Override
    public final boolean isPreloadEnabled(final String placement) {
        // Preload is on only for the strategy "session" or "app", in any letter case. A missing
        // value reads as "", which gives false.
        final String strategy = RemoteConfig2.getString("", new String[]{"nativeAds", placement, "preload", "strategy"});
        return "session".equalsIgnoreCase(strategy) || "app".equalsIgnoreCase(strategy);
    }

    @Override
    public final synchronized AdPlacementConfig loadConfig(final String key) {
        if (key == null) {
            return null;
        }
        // Failed lookups are not cached, so a placement with no config is looked up in
        // RemoteConfig2 again on every call.
        if (this.placementCache.get(key) != null) {
            return this.placementCache.get(key);
        }
        final AdPlacementConfig config = AdPlacementConfig.create("nativead", key, RemoteConfig2.getMap(new String[]{"nativeAds", key}));
        if (config != null) {
            this.placementCache.put(key, config);
        }
        return config;
    }
}
