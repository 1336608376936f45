/*
 * Reads and writes booleans and ints in the optimizer_junk_clean settings store, opening that
 * store on the app context anew for each call, so callers need no setup or order.
 */
package com.priledor.style.picscollage;

public final class JunkCleanPrefs2 {

    public static final String PREF_NAME_JUNK_CLEAN = "optimizer_junk_clean";
    public static final String PREF_KEY_HAS_JUNK_TO_DONE = "PREF_KEY_HAS_JUNK_TO_DONE";

    /**
     * Whatever key is passed, this commits true under it; nothing here writes false.
     */
    public static void clearFlag(String key) {
        SettingsStore store = SettingsStore.createWithName(AppContext.getContext(), PREF_NAME_JUNK_CLEAN);
        store.commitBoolean(key, true);
    }

    public static void putInt(String key, int value) {
        SettingsStore store = SettingsStore.createWithName(AppContext.getContext(), PREF_NAME_JUNK_CLEAN);
        store.commitInt(key, value);
    }

    /**
     * Returns 0 for a key that has never been written.
     */
    public static int getInt(String key) {
        SettingsStore store = SettingsStore.createWithName(AppContext.getContext(), PREF_NAME_JUNK_CLEAN);
        return store.getIntOrDefault(key, 0);
    }

}
