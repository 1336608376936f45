/*
 * Resolves remote configuration values: a pluggable ConfigProvider turns a topic into a key, which
 * AutopilotFacade then queries for the named variation. Each getter falls back to the caller's
 * default whenever no provider is set or the key is empty. Topic events and app events are
 * forwarded to EventTracker.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class RemoteConfig {
    private static boolean logEnabled = true;
    private static ConfigProvider provider;

    public static void setProvider(ConfigProvider configProvider) {
        provider = configProvider;
    }

    public static boolean getBoolean(String topic, String variation, boolean defaultValue) {
        // lookup runs twice per call, once for this check and again for the key passed on.
        if (provider == null || TextUtils.isEmpty(provider.lookup(topic))) {
            return defaultValue;
        }
        return AutopilotFacade.getBooleanVariation(provider.lookup(topic), variation, defaultValue);
    }

    public static String getString(String topic, String variation, String defaultValue) {
        if (provider == null || TextUtils.isEmpty(provider.lookup(topic))) {
            return defaultValue;
        }
        return AutopilotFacade.getStringVariation(provider.lookup(topic), variation, defaultValue);
    }

    public static double getDouble(String topic, String variation, double defaultValue) {
        if (provider == null || TextUtils.isEmpty(provider.lookup(topic))) {
            return defaultValue;
        }
        return AutopilotFacade.getDoubleVariation(provider.lookup(topic), variation, defaultValue);
    }

    public static void reportValue(String topic, String event) {
        if (provider == null || TextUtils.isEmpty(provider.lookup(topic))) {
            // A missing provider or an empty key drops the event silently.
            return;
        }
        EventTracker.logTopicEvent(provider.lookup(topic), event);
    }

    public static void log(String message) {
        // App events go out only while logEnabled is set; it starts true.
        if (logEnabled) {
            EventTracker.logAppEvent(message);
        }
    }
}
