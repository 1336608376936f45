/*
 * Keeps one AdPlacementController per registered placement id and hands them out on request.
 * register records ids and, when the subclass reports preload enabled, builds a controller right
 * away from loadConfig. getLoader serves only registered ids. refresh pushes a freshly loaded
 * config into existing controllers and creates missing ones for preload-enabled ids. Every public
 * method synchronizes on the manager, which guards the loaders map.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PlacementLoaderManager {

    private HashMap<String, AdPlacementController> loaders;
    private CopyOnWriteArrayList<String> placementIds;

    public PlacementLoaderManager() {
        loaders = new HashMap<>();
        placementIds = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns null for a null config or an unregistered id. Otherwise it returns the cached
     * controller for config.placementId, creating and storing one on the first request.
     */
    public final synchronized AdPlacementController getLoader(Context context, AdPlacementConfig config) {

        if (config == null) {
            return null;
        }

        if (!placementIds.contains(config.placementId)) {
            return null;
        }

        AdPlacementController placementController = loaders.get(config.placementId);
        if (placementController != null) {
            return placementController;
        } else {
            placementController = new AdPlacementController(context, config, this);
            loaders.put(config.placementId, placementController);
        }

        return placementController;
    }

    /**
     * Ids already registered are skipped, so repeating an id does not create a second controller.
     * The getLoader result is discarded; the call only fills the cache.
     */
    public final synchronized void register(String... ids) {

        if (ids == null || ids.length <= 0) {
            return;
        }

        for (String id : ids) {
            if (!placementIds.contains(id)) {
                placementIds.add(id);
                if (!loaders.containsKey(id)) {
                    if (isPreloadEnabled(id)) {
                        AdPlacementConfig newConfig = loadConfig(id);
                        getLoader(AppContext2.getContext(), newConfig);
                    }
                }
            }
        }
    }

    protected abstract boolean isPreloadEnabled(String placementName);

    protected abstract AdPlacementConfig loadConfig(String placementName);

    /**
     * An existing controller receives whatever loadConfig returns, passed straight to
     * updateConfig.
     */
    public final synchronized void refresh() {
        for (String id : placementIds) {
            if (loaders.containsKey(id)) {
                AdPlacementConfig newConfig = loadConfig(id);
                loaders.get(id).updateConfig(newConfig);
            } else {
                if (isPreloadEnabled(id)) {
                    AdPlacementConfig newConfig = loadConfig(id);
                    getLoader(AppContext2.getContext(), newConfig);
                }
            }

        }
    }

}
