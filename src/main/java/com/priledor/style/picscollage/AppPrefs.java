package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A named SharedPreferences file with typed reads and writes: put* apply in the background,
 * commit* write at once. The default file is the app's default preferences.
 */
public final class AppPrefs {
    /** Listeners are held here, as SharedPreferences keeps only weak references to them. */
    private static final List<SharedPreferences.OnSharedPreferenceChangeListener> OBSERVERS = new ArrayList<>();

    private final SharedPreferences prefs;

    private AppPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static AppPrefs getInstance() {
        return getDefault(AppContext.getContext());
    }

    public static AppPrefs getDefault() {
        return getDefault(AppContext.getContext());
    }

    /** The default preferences, where settings and game flags are kept. */
    public static AppPrefs getParams() {
        return getDefault(AppContext.getContext());
    }

    public static AppPrefs getDefault(Context context) {
        return new AppPrefs(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static AppPrefs create(Context context, String name) {
        return new AppPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** Tells the observer each time the key of the named file changes. */
    public static void registerObserver(Context context, final ContentObserver observer, String name, final String key) {
        SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, changedKey) -> {
            if (key == null || key.equals(changedKey)) {
                observer.dispatchChange(false, null);
            }
        };
        synchronized (OBSERVERS) {
            OBSERVERS.add(listener);
        }
        context.getSharedPreferences(name, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public long getLongOrDefault(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void commitString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void commitInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void commitLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void commitBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
