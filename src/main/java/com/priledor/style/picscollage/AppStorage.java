package com.priledor.style.picscollage;

/**
 * Where the downloadable resources (stickers, filters, live stickers) are served from, and the
 * helpers that read numbers and flags out of remote config maps.
 * The server is a setting: the app config's Application / Servers / Resources (the shipped config
 * names this machine); without it the downloads fail.
 */
public final class AppStorage {

    private AppStorage() {
    }

    /** Root URL of the resource server, always ending with "/". */
    public static String getRootPath() {
        String root = ConfigManager.getString("", "Application", "Servers", "Resources");
        return root.endsWith("/") ? root : root + "/";
    }

    public static String getBaseUrl() {
        return getRootPath();
    }

    public static String getBaseDirectory() {
        return getRootPath();
    }

    /** A config value as an int: numbers as they are, text parsed, anything else 0. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** A config value as a flag: booleans as they are, text "true" (any case), anything else false. */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean(((String) value).trim());
        }
        return false;
    }
}
