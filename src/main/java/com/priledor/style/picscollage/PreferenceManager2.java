package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own preferences (ad counts kept between launches and the like).
 */
public final class PreferenceManager2 {
    private static PreferenceManager2 instance;
    private final SharedPreferences prefs;

    private PreferenceManager2(Context context) {
        prefs = context.getSharedPreferences("acb_ads_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2(AppContext2.getContext());
        }
        return instance;
    }

    public final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final void put(String key, int value) {
        putInt(key, value);
    }

    public final int get(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }
}
