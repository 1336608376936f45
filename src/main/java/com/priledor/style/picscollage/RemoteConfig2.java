package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/**
 * Static access to the ad SDK's config. AdSdkManager binds the ConfigAccessor once it is set up;
 * before that the getters give their defaults (an empty map for getMap) and listeners or values
 * wait for the bind.
 */
public final class RemoteConfig2 {
    private static ConfigAccessor accessor;
    private static final Map<String, Object> pendingValues = new HashMap<>();
    private static final java.util.List<ConfigListener> pendingListeners = new java.util.ArrayList<>();
    private static Map<String, ?> data;
    private static Map<String, ?> version;

    public static synchronized void bind(ConfigAccessor configAccessor) {
        accessor = configAccessor;
        for (Map.Entry<String, Object> entry : pendingValues.entrySet()) {
            accessor.setValue(entry.getKey(), entry.getValue());
        }
        pendingValues.clear();
        for (ConfigListener listener : pendingListeners) {
            accessor.addListener(listener);
        }
        pendingListeners.clear();
    }

    public static int getInt(int defValue, String... path) {
        return accessor == null ? defValue : accessor.getInt(defValue, path);
    }

    public static boolean getBoolean(boolean defValue, String... path) {
        return accessor == null ? defValue : accessor.getBoolean(defValue, path);
    }

    public static String getString(String defValue, String... path) {
        return accessor == null ? defValue : accessor.getString(defValue, path);
    }

    public static Map<String, ?> getMap(String... path) {
        return accessor == null ? new HashMap<String, Object>() : accessor.getMap(path);
    }

    public static synchronized void addListener(ConfigListener listener) {
        if (accessor == null) {
            pendingListeners.add(listener);
        } else {
            accessor.addListener(listener);
        }
    }

    public static synchronized void removeListener(ConfigListener listener) {
        pendingListeners.remove(listener);
        if (accessor != null) {
            accessor.removeListener(listener);
        }
    }

    public static synchronized void setValue(String path, Object value) {
        if (accessor == null) {
            pendingValues.put(path, value);
        } else {
            accessor.setValue(path, value);
        }
    }

    /**
     * The "Data" map of the vendor type asset.
     */
    public static void setData(Map<String, ?> map) {
        data = map;
    }

    public static Map<String, ?> getData() {
        return data;
    }

    /**
     * The SDK's version file as a map.
     */
    public static void setVersion(Map<String, ?> map) {
        version = map;
    }

    public static Map<String, ?> getVersion() {
        return version;
    }
}
