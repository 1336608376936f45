package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The ad SDK's analytics: ad and adapter events with their parameters and extra payload. While
 * disabled (GDPR consent withheld) events are dropped.
 */
public final class AnalyticsHub {
    public static final Holder instance = new Holder();
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public final void logEvent(String eventName, Map<String, String> params, JsonObject extras) {
        if (!enabled) {
            return;
        }
        AdLog.logDebugWithTag("AnalyticsHub", eventName + " " + params + (extras != null ? " " + extras : ""));
    }

    public static final class Holder {
        private AnalyticsHub hub;

        public final synchronized void init() {
            if (hub == null) {
                hub = new AnalyticsHub();
            }
        }

        public final synchronized AnalyticsHub get() {
            init();
            return hub;
        }

        public static AnalyticsHub getInstance() {
            return instance.get();
        }
    }

    private AnalyticsHub() {
    }
}
