/*
 * Stores and reads junk-clean booleans and ints through Preferences, in the same named store for
 * all four methods.
 */
package com.priledor.style.picscollage;

public final class JunkPrefs {

    public static void setPrefBoolean(String key, boolean value) {
        Preferences.getInstance("com.honeycomb.launcher.junk.clean.prefs").putBoolean(key, value);
    }

    public static boolean getPrefBoolean(String key) {
        return Preferences.getInstance("com.honeycomb.launcher.junk.clean.prefs").getBoolean(key);
    }

    public static void setPrefInt(String key, int value) {
        Preferences.getInstance("com.honeycomb.launcher.junk.clean.prefs").putInt(key, value);
    }

    /**
     * A missing key reads as 0, and isCleanClickCountLimit treats that value as no limit.
     */
    public static int getPrefInt(String key) {
        return Preferences.getInstance("com.honeycomb.launcher.junk.clean.prefs").getInt(key, 0);
    }
}
