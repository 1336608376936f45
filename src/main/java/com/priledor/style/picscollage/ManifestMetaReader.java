package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's config: the sections (libCommons, Application, libIAP, ...) of the app's config asset,
 * read by key path. A missing or mistyped value gives the caller's default, an empty list or an
 * empty map.
 */
public class ManifestMetaReader {
    static final String CONFIG_ASSET = "9d4b749d32898add";
    private static volatile Map<String, ?> config;

    static Map<String, ?> getConfigData() {
        if (config == null) {
            synchronized (ManifestMetaReader.class) {
                if (config == null) {
                    config = LaAssetParser.load(AppContext.getContext().getAssets(), CONFIG_ASSET);
                }
            }
        }
        return config;
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        return MapReader.getBoolean(getConfigData(), defaultValue, path);
    }

    /**
     * The boolean at the path; anything else there throws IllegalArgumentException.
     */
    public static boolean getBoolean(String... path) {
        Map<String, ?> parent = path.length > 1
                ? MapReader.getMap(getConfigData(), java.util.Arrays.copyOf(path, path.length - 1)) : getConfigData();
        Object value = parent == null || path.length == 0 ? null : parent.get(path[path.length - 1]);
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException("no boolean at " + java.util.Arrays.toString(path));
        }
        return (Boolean) value;
    }

    public static boolean getConfigBoolean(boolean defaultValue, String... path) {
        return getBoolean(defaultValue, path);
    }

    public static boolean getBooleanByPath(boolean defaultValue, String... path) {
        return getBoolean(defaultValue, path);
    }

    public static int getInt(int defaultValue, String... path) {
        return MapReader.getInt(getConfigData(), defaultValue, path);
    }

    public static float getFloat(float defaultValue, String... path) {
        return MapReader.getFloat(getConfigData(), defaultValue, path);
    }

    public static String getString(String defaultValue, String... path) {
        return MapReader.getStringOrDefault(getConfigData(), defaultValue, path);
    }

    public static String getConfig(String defaultValue, String... path) {
        return getString(defaultValue, path);
    }

    /**
     * The value in the type of the default: an int, a String, or the raw value of another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(T defaultValue, String... path) {
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(getInt((Integer) defaultValue, path));
        }
        if (defaultValue instanceof String) {
            return (T) getString((String) defaultValue, path);
        }
        Map<String, ?> parent = path.length > 1
                ? MapReader.getMap(getConfigData(), java.util.Arrays.copyOf(path, path.length - 1)) : getConfigData();
        Object value = parent == null || path.length == 0 ? null : parent.get(path[path.length - 1]);
        try {
            return value != null ? (T) value : defaultValue;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String... path) {
        List<?> list = MapReader.getList(getConfigData(), path);
        return list != null ? (List<T>) list : new ArrayList<T>();
    }

    public static <T> List<T> getConfigList(String... path) {
        return getList(path);
    }

    public static List<String> getStringList(String... path) {
        List<String> strings = new ArrayList<>();
        for (Object item : getList(path)) {
            if (item instanceof String) {
                strings.add((String) item);
            }
        }
        return strings;
    }

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> getMap(String... path) {
        Map<String, ?> map = MapReader.getMap(getConfigData(), path);
        return map != null ? (Map<String, T>) map : new HashMap<String, T>();
    }

    public static <T> Map<String, T> getConfigMap(String... path) {
        return getMap(path);
    }

    public static boolean hasKey(String... path) {
        if (path.length == 0) {
            return false;
        }
        Map<String, ?> parent = path.length > 1
                ? MapReader.getMap(getConfigData(), java.util.Arrays.copyOf(path, path.length - 1)) : getConfigData();
        return parent != null && parent.containsKey(path[path.length - 1]);
    }

    /**
     * This install's fixed place, 0 to 99, among all users; config rollouts compare it against
     * their percentage.
     */
    public static int getPercentage() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("hs_config", Context.MODE_PRIVATE);
        int percentage = prefs.getInt("user_percentage", -1);
        if (percentage < 0) {
            percentage = new Random().nextInt(100);
            prefs.edit().putInt("user_percentage", percentage).apply();
        }
        return percentage;
    }
}
