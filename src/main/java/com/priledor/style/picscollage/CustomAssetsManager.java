package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The express ads' theme store: which custom UI assets folder each placement uses (kept in
 * preferences as a path map, read back by AcbAdsManager.init) and which folders are loaded.
 */
public final class CustomAssetsManager {
    static boolean initialized;
    private static final CustomAssetsManager INSTANCE = new CustomAssetsManager();

    Context context;
    AppPrefs preferences;
    JSONObject themeStorePathMap = new JSONObject();
    final Map<String, ThemeEntry> entries = new HashMap<>();
    final Set<String> loadedPaths = new HashSet<>();

    public static CustomAssetsManager getInstance() {
        return INSTANCE;
    }

    public static final class ThemeEntry {
        final String path;

        public ThemeEntry(String path) {
            this.path = path;
        }
    }

    /** Stores the placement's theme path and loads its assets in the background. */
    final void loadTheme(String placementName) {
        ThemeEntry entry = entries.get(placementName);
        if (entry == null || TextUtils.isEmpty(entry.path)) {
            return;
        }
        synchronized (this) {
            try {
                themeStorePathMap.put(placementName, entry.path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (preferences != null) {
            preferences.putString("kPreferenceKey_ThemeStorePathMap", themeStorePathMap.toString());
        }
        BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new LoadAssetsTask(this, entry.path));
    }

    /** Loads the stored theme of the placement, if it has one. */
    public final void loadAssets(String placementName) {
        String path;
        synchronized (this) {
            path = themeStorePathMap.optString(placementName, "");
        }
        if (!TextUtils.isEmpty(path)) {
            BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new LoadAssetsTask(this, path));
        }
    }

    final synchronized boolean isLoaded(String path) {
        return loadedPaths.contains(path);
    }

    public static final class LoadAssetsTask implements Runnable {
        private final CustomAssetsManager manager;
        private final String path;

        public LoadAssetsTask(CustomAssetsManager manager, String path) {
            this.manager = manager;
            this.path = path;
        }

        @Override
        public void run() {
            if (new File(path).isDirectory()) {
                synchronized (manager) {
                    manager.loadedPaths.add(path);
                }
            } else {
                AdLog.logDebugWithTag("CustomAssetsManager", "no theme assets at " + path);
            }
        }
    }
}
