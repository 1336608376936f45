/*
 * Picks the string for the device language from config values that are either plain strings or
 * maps keyed by language code, with a "Default" fallback.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

final class LocaleMapUtils {

    /**
     * Uses the first configured locale on Android N and later and the legacy single locale before
     * that, falling back to the JVM default. Chinese with country CN maps to "zh-rCN", and any
     * other locale maps to its bare language code, such as "en".
     */
    private static String currentLanguage() {
        Context context = AppContext.get();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        if ("zh".equals(language) && "CN".equals(locale.getCountry())) {
            language = "zh-rCN";
        }
        return language;
    }

    /**
     * A String value is returned as is and an absent key gives null. Any other value is cast to a
     * language map, which throws ClassCastException if it is not a Map.
     */
    public static String getLocalizedValue(Map<String, ?> config, String key) {
        String result;
        Object raw = config.get(key);
        if (raw instanceof String) {
            result = (String) raw;
        } else {
            Map<String, String> map = (Map<String, String>) raw;
            if (map == null) {
                return null;
            } else {
                result = getLocalizedValueOrDefault(map);
            }
        }
        return result;
    }

    /**
     * For example, on a zh-TW device the lookup key is "zh", so a map with only "zh-rCN" and
     * "Default" entries returns the Default value, or null if that entry is missing too.
     */
    public static String getLocalizedValueOrDefault(Map<String, String> map) {
        String lang = currentLanguage();
        String localizedValue = map.get(lang);
        return localizedValue == null ? map.get("Default") : localizedValue;
    }

}
