/*
 * Builds and caches the configuration of each express ad placement from the remote config tree
 * under expressAds. loadConfig creates an AdConfig2 on first request, registers its theme with
 * CustomAssetsManager and caches it. createView passes that config to the inherited getLoader, and
 * refreshCache rebuilds every cached entry from current remote values. The instance lock guards
 * the cache in both loadConfig and refreshCache.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ExpressAdManager extends PlacementLoaderManager {
    /**
     * Only non-null configs are stored, so a placement without remote config is looked up again on
     * every call.
     */
    private HashMap<String, AdConfig2> adCache = new HashMap<>();

    @Override
    public final synchronized AdPlacementConfig loadConfig(String str) {
        if (str == null) {
            return null;
        }
        if (this.adCache.get(str) != null) {
            return this.adCache.get(str);
        }
        AdConfig2 adConfig = AdConfig2.create("expressad", str, RemoteConfig2.getMap(new String[]{"expressAds", str}));
        AcbAdsManager adsManager = AcbAdsManager.getInstance();
        if (adConfig != null) {
            AdConfig2.VendorInfo vendorInfo = adConfig.vendorInfo;
            Context context = adsManager.appContext;
            String themePath = vendorInfo.themeSource.resolvePath(context);
            CustomAssetsManager themeStore = CustomAssetsManager.getInstance();
            String placementName = adConfig.placementName;
            CustomAssetsManager.ThemeEntry themeEntry = new CustomAssetsManager.ThemeEntry(themePath);
            if (TextUtils.isEmpty(placementName)) {
                AdLog.logDebugWithTag(themeStore.getClass().getName(), "placementName is empty");
            } else {
                themeStore.entries.put(placementName, themeEntry);
                // A non-empty theme path loads the theme now. An empty one removes any stored path
                // for the placement from the persisted map, then runs ThemePathRemovedTask on the
                // background handler.
                if (!TextUtils.isEmpty(themeEntry.path)) {
                    themeStore.loadTheme(placementName);
                } else {
                    if (!TextUtils.isEmpty(placementName)) {
                        boolean removed = true;
                        synchronized (themeStore) {
                            // optString with an empty default means a missing key and an empty
                            // stored path both count as nothing to remove.
                            if (!TextUtils.isEmpty(themeStore.themeStorePathMap.optString(placementName, ""))) {
                                themeStore.themeStorePathMap.remove(placementName);
                            } else {
                                removed = false;
                            }
                        }
                        // Persist the path map only when an entry was actually removed
                        if (removed) {
                            themeStore.preferences.putString("kPreferenceKey_ThemeStorePathMap", themeStore.themeStorePathMap.toString());
                        }
                    }
                    BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new ThemePathRemovedTask(themeStore, placementName));
                }
            }
        }
        if (adConfig != null) {
            this.adCache.put(str, adConfig);
        }
        return adConfig;
    }

    final AdPlacementController createView(Context context, String str) {
        return getLoader(context, loadConfig(str));
    }

    protected final synchronized void refreshCache() {
        // Replacing the value of an existing key is not a structural change, so put is allowed
        // during the iteration; removal has to go through the iterator.
        Iterator<Map.Entry<String, AdConfig2>> it = this.adCache.entrySet().iterator();
        while (it.hasNext()) {
            String str = it.next().getKey();
            AdConfig2 config = AdConfig2.create("expressad", str, RemoteConfig2.getMap(new String[]{"expressAds", str}));
            if (config != null) {
                this.adCache.put(str, config);
            } else {
                it.remove();
            }
        }
        refresh();
    }

    @Override
    public final boolean isPreloadEnabled(String str) {
        // Preload is on only when preload.strategy is session or app, in any letter case; a
        // missing value yields the empty default and so false.
        str = RemoteConfig2.getString("", new String[]{"expressAds", str, "preload", "strategy"});
        return "session".equalsIgnoreCase(str) || "app".equalsIgnoreCase(str);
    }
}
