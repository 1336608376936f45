/*
 * Resolves placement names to controllers through per-placement configs read from remote config
 * under interstitialAds. Non-null configs are cached, and refreshConfigs rebuilds them on change.
 * loadConfig and refreshConfigs lock the same object, so a rebuild and a lookup never interleave.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InterstitialConfigs extends PlacementLoaderManager {
    /**
     * Only placements whose remote map was non-empty when read are ever stored here.
     */
    private HashMap<String, InterstitialPlacementConfig> configCache = new HashMap();

    protected final AdPlacementController loadPlacement(Context context, String placementId) {
        AdPlacementConfig placementConfig = loadConfig(placementId);
        AdPlacementController controller = getLoader(context, placementConfig);
        return controller;
    }

    /**
     * Replacing the value of a key that is already present is not a structural change, so put
     * inside the iterator loop keeps the iteration valid. A placement whose map is now missing or
     * empty is removed through the iterator.
     */
    protected final synchronized void refreshConfigs() {
        Iterator<Map.Entry<String, InterstitialPlacementConfig>> iterator = configCache.entrySet().iterator();
        while (iterator.hasNext()) {
            String str = iterator.next().getKey();
            InterstitialPlacementConfig config = InterstitialPlacementConfig.create2("interstitialad", str, RemoteConfig2.getMap(new String[]{"interstitialAds", str}));
            if (config == null) {
                iterator.remove();
            } else {
                configCache.put(str, config);
            }
        }
        refresh();
    }

    @Override
    public final boolean isPreloadEnabled(String placementId) {
        // A missing key returns the empty default, which disables preload; only "session" or
        // "app", in any case, enable it.
        String strategy = RemoteConfig2.getString("", new String[]{"interstitialAds", placementId, "preload", "strategy"});
        if ("session".equalsIgnoreCase(strategy) || "app".equalsIgnoreCase(strategy)) {
            return true;
        }
        return false;
    }

    @Override
    public final synchronized AdPlacementConfig loadConfig(String placementId) {
        InterstitialPlacementConfig config;
        if (placementId == null) {
            config = null;
        } else if (configCache.get(placementId) != null) {
            config = configCache.get(placementId);
        } else {
            Map data = RemoteConfig2.getMap(new String[]{"interstitialAds", placementId});
            config = InterstitialPlacementConfig.create2("interstitialad", placementId, data);
            if (config != null) {
                configCache.put(placementId, config);
            }
        }
        return config;
    }
}
