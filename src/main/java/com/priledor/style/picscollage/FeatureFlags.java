/*
 * Reads boolean and int settings from ConfigManager by key path, returning true or the caller's
 * default instead when ConfigManager's class cannot be loaded at runtime.
 */
package com.priledor.style.picscollage;

public final class FeatureFlags {
    public static boolean isFeatureEnabled(String... path) {
        try {
            return ConfigManager.getBoolean(true, path);
        } catch (NoClassDefFoundError e) {
            return true;
        }
    }

    public static int getFeatureInt(int defaultValue, String... path) {
        try {
            return ConfigManager.getInt(defaultValue, path);
        } catch (NoClassDefFoundError e) {
            return defaultValue;
        }
    }
}
