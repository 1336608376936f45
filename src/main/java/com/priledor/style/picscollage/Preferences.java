/*
 * Gives named, process-wide key-value stores, one Preferences object per name, cached in a static
 * map under the class lock. Each read or write synchronizes on a lock chosen from the key's hash.
 * Calls on the same key therefore run one at a time, while most different keys can proceed in
 * parallel. String lists and string maps are encoded as single strings before storage, and map
 * writes merge into what is already stored.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Preferences {
    private static final String SHARED_PREFERENCE_NAME = "com.honeycomb.launcher_preferences";

    /**
     * Keyed by store name; read and written only inside getInstance while holding the class lock.
     */
    private static Map<String, Preferences> instances = new HashMap();
    public SettingsStore store;
    public static Preferences getInstance(final String name) {
        synchronized (Preferences.class) {
            Preferences result = Preferences.instances.get(name);
            if (result == null) {
                // The default name reuses the shared SettingsStore singleton, and any other name
                // opens a store with that name.
                if (SHARED_PREFERENCE_NAME.equals(name)) {
                    result = new Preferences(SettingsStore.getInstance());
                } else {
                    result = new Preferences(SettingsStore.createWithName(
                            AppContext.getContext(), name));
                }
                Preferences.instances.put(name, result);
            }
            return result;
        }
    }

    private Preferences(final SettingsStore store) {
        this.store = store;
    }

    /**
     * hashCode % 128 ranges from -127 to 127, inside the Integer.valueOf cache, so equal keys
     * always get the same Integer object as their monitor. Example: key "a" has hash 97 and locks
     * on Integer 97. Different keys can collide and share a lock, and a null key throws.
     */
    public static Object lockFor(final String key) {
        return Integer.valueOf(key.hashCode() % 128);
    }

    public static Preferences getDefault() {
        return Preferences.getInstance(SHARED_PREFERENCE_NAME);
    }

    /**
     * Reading and writing happen under one key lock, so two increments in this process cannot both
     * read the same old value. A missing key counts as 0, so the first call stores and returns 1.
     */
    public final int incrementInt(final String key) {
        synchronized (lockFor(key)) {
            final int oldValue = this.store.getInt(key, 0);
            this.store.putInt(key, oldValue + 1);
            return oldValue + 1;
        }
    }

    public final boolean contains(final String key) {
        synchronized (lockFor(key)) {
            return this.store.contains(key);
        }
    }

    public final int getInt(final String key, final int defaultValue) {
        synchronized (lockFor(key)) {
            return this.store.getInt(key, defaultValue);
        }
    }

    public final void putInt(final String key, final int value) {
        synchronized (lockFor(key)) {
            this.store.putInt(key, value);
        }
    }

    public final long getLong(final String key, final long defaultValue) {
        synchronized (lockFor(key)) {
            return this.store.getLong(key, defaultValue);
        }
    }

    public final void putLong(final String key, final long value) {
        synchronized (lockFor(key)) {
            this.store.putLong(key, value);
        }
    }

    public final boolean getBoolean(final String key) {
        synchronized (lockFor(key)) {
            return this.store.getBoolean(key, false);
        }
    }

    public final void putBoolean(final String key, final boolean value) {
        synchronized (lockFor(key)) {
            this.store.putBoolean(key, value);
        }
    }

    public final String getString(final String key, final String defaultValue) {
        synchronized (lockFor(key)) {
            return this.store.getString(key, defaultValue);
        }
    }

    public final void putString(final String key, final String value) {
        synchronized (lockFor(key)) {
            this.store.putString(key, value);
        }
    }

    /**
     * Only the read is locked, and the conversion runs outside it. An absent key passes an empty
     * string to stringToList.
     */
    public final List<String> getStringList(final String key) {
        String value = null;
        synchronized (lockFor(key)) {
            value = this.store.getString(key, "");
        }
        return AppUtils.stringToList(value);
    }

    public final void putStringList(final String key, final List<String> values) {
        // The list is encoded before the lock is taken, so the lock is held only for the write.
        final String value = AppUtils.listToString(values);
        synchronized (lockFor(key)) {
            this.store.putString(key, value);
        }
    }

    /**
     * Merges into the stored map: existing keys are overwritten, others are kept, and nothing is
     * removed. Calling getStringMap here takes the same key lock again, which Java monitors allow.
     */
    public final void putStringMap(final String key, final Map<String, String> newMap) {
        synchronized (lockFor(key)) {
            final Map<String, String> oldMap = this.getStringMap(key);
            for (Map.Entry<String, String> entry : newMap.entrySet()) {
                oldMap.put(entry.getKey(), entry.getValue());
            }
            final String object = new JSONObject(oldMap).toString();
            this.store.putString(key, object);
        }
    }

    /**
     * An absent key is parsed as an empty JSON object. If parsing fails, or a value is not a
     * String, the exception is printed and the entries copied before it are returned, which may be
     * an empty map.
     */
    public final Map<String, String> getStringMap(final String key) {
        synchronized (lockFor(key)) {
            final Map<String, String> result = new HashMap();
            try {
                final JSONObject jsonObject = new JSONObject(this.store.getString(key, new JSONObject().toString()));
                final Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    final String name = it.next();
                    result.put(name, (String) jsonObject.get(name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
