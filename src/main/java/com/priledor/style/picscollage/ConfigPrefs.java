/*
 * Static helpers for two config stores: a map fetched from a content provider by config file name,
 * and a private SharedPreferences file per config file. Every helper builds the preferences name
 * the same way, so file "ads" maps to "ads_preferences". Writes use apply(), so they are queued
 * asynchronously and not committed before the call returns.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import net.vallara.goldeneye.config.AcbAdConfigProvider;

public final class ConfigPrefs {
    /**
     * Asks the provider for the file's map through ProviderCaller's retry. A null Bundle returns
     * an empty HashMap. Otherwise the serialized extra is cast without a type check and returned
     * as is, and it is null when the Bundle lacks that extra.
     */
    static Map<String, ?> getConfigMap(Context context, String fileName) {
        Bundle result = ProviderCaller.callWithRetry(context, AcbAdConfigProvider.getContentUri(context), "METHOD_GET_CONFIG_MAP", createConfigArgs(fileName));
        Map<String, ?> map = new HashMap<>();

        if (result != null) {
            map = (Map<String, ?>) result.getSerializable("EXTRA_VALUE_RESULT");
        }

        return map;
    }

    static Bundle createConfigArgs(String fileName) {
        Bundle args = new Bundle();
        args.putString("EXTRA_CONFIG_FILE_NAME", fileName);
        return args;
    }

    /**
     * Removing a key makes later getters fall back to their defaults, which GoldenEyeConfig uses
     * to force a fresh sync after an SDK change.
     */
    static void removeConfigValue(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    static void putConfigInt(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putConfigLong(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void putConfigString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static long getConfigLong(Context context, String fileName, String key, long defaultValue) {
        return context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getConfigString(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
