/*
 * Wraps named SharedPreferences files, keeping one wrapper per name in a static map so repeated
 * getInstance calls with the same name share one object. Each read and write goes to the
 * SharedPreferences when it is present and otherwise to fallbackStorage. Writes to the same key
 * are serialized through a small pool of shared lock objects chosen by the key's hash.
 */
package com.priledor.style.picscollage;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class CachedPreferences {
    private static Map<String, CachedPreferences> instances = new HashMap();
    public SettingsStore fallbackStorage;
    public SharedPreferences preferences;

    /**
     * Creates the wrapper on first request for a name and caches it; a duplicate name returns the
     * cached object. Mode 0 opens the file as private to the app.
     */
    public static synchronized CachedPreferences getInstance(String name) {
        CachedPreferences instance;
        synchronized (CachedPreferences.class) {
            instance = instances.get(name);
            if (instance == null) {
                instance = new CachedPreferences(AppContext.getContext().getSharedPreferences(name, 0));
                instances.put(name, instance);
            }
        }
        return instance;
    }

    private CachedPreferences(SharedPreferences prefs) {
        this.preferences = prefs;
    }

    public final boolean contains(String key) {
        if (this.preferences == null) {
            return this.fallbackStorage.contains(key);
        }
        return this.preferences.contains(key);
    }

    public final int getInt(String key, int defValue) {
        if (this.preferences == null) {
            return this.fallbackStorage.getInt(key, defValue);
        }
        return this.preferences.getInt(key, defValue);
    }

    public final void putInt2(String key, int value) {
        synchronized (getLock(key)) {
            if (this.preferences == null) {
                this.fallbackStorage.putInt(key, value);
            } else {
                // apply() updates the in-memory values at once and writes to disk in the
                // background, so this call does not block on I/O.
                this.preferences.edit().putInt(key, value).apply();
            }
        }
    }

    public final void putLong2(String key, long value) {
        synchronized (getLock(key)) {
            if (this.preferences == null) {
                this.fallbackStorage.putLong(key, value);
            } else {
                this.preferences.edit().putLong(key, value).apply();
            }
        }
    }

    // Keys are bucketed by hash onto cached boxed Integers used as shared locks
    public static Object getLock(String key) {
        // hashCode can be negative, so the remainder ranges from -127 to 127; a hash of -130 gives
        // -2 and a hash of 258 gives 2. Integer.valueOf returns cached objects for -128..127, so
        // keys with equal remainders get the same lock object.
        return Integer.valueOf(key.hashCode() % 128);
    }
}
