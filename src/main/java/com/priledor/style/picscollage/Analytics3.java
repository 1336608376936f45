/*
 * Sends analytics calls to content providers in the app's own package. Start, stop and the Flurry
 * variants call the provider at once on the caller's thread, while event logging is queued on one
 * background HandlerThread created when the class loads. logEvent and logEventWithPairs send a
 * Serializable map in a Bundle to the analytics provider. logEventToAppsFlyer first checks the
 * event against a configured allow-list unless it starts with "lib_", then hands each derived
 * event to AppsFlyerEventSender. Event logging and logStart do nothing unless the GDPR consent
 * state is ACCEPTED.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONObject;

public class Analytics3 {
    /**
     * Every event Runnable is posted here, so events run one at a time in the order they were
     * posted.
     */
    public static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    static {
        // Created once per class load; the second argument is the thread priority, where 0 is
        // Android's default priority.
        HandlerThread handlerThread = new HandlerThread("framework.Analytics", 0);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static void logStart() {
        if (GdprManager.getConsentState() != GdprManager.ConsentState.ACCEPTED) {
            return;
        }
        // Passes no extras; the provider tells the action apart by its method string alone.
        ContentProviderUtils.call(AppsFlyerEventSender.buildAnalyticsUri(AppContext.getContext()), "METHOD_START", null);
    }

    public static void logEvent(final String eventName) {
        // HashMap is Serializable, so this always passes the check in the two-argument logEvent.
        logEvent(eventName, new HashMap());
    }

    public static void logEventWithPairs(String eventName, String... keyValuePairs) {
        Map values = new HashMap();
        if (keyValuePairs != null) {
            int length = keyValuePairs.length;
            // An odd count drops the trailing key: ("a","1","b") has length 3, trimmed to 2, so
            // only a=1 is stored.
            if (length % 2 != 0) {
                length--;
            }
            int i = 0;
            while (i < length) {
                int valueIndex = i + 1;
                // When a key is repeated, the later value replaces the earlier one.
                values.put(keyValuePairs[i], keyValuePairs[valueIndex]);
                i = valueIndex + 1;
            }
        }
        logEvent(eventName, values);
    }

    public static void logEvent(final String eventName, final Map<String, String> values) {
        if (GdprManager.getConsentState() != GdprManager.ConsentState.ACCEPTED) {
            return;
        }
        // Consent is checked when the call is made, not when the Runnable runs, and the caller's
        // map is used as given rather than copied.
        handler.post(new Runnable() {
            public final void run() {
                String eventID=eventName;
                Map eventValue=values;

                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_EVENT_ID", eventID);
                // A null map also fails this test, so nothing is sent; in debuggable builds the
                // AssertionError is thrown on the analytics thread, not the caller's.
                if (eventValue instanceof Serializable) {
                    bundle.putSerializable("EXTRA_EVENT_VALUE", (Serializable) eventValue);
                    ContentProviderUtils.call(AppsFlyerEventSender.buildAnalyticsUri(AppContext.getContext()), "METHOD_LOG_EVENT", bundle);
                } else if (Logger4.isDebuggable()) {
                    throw new AssertionError("Arg 2 eventValue map must be instanceof Serializable. (Event: " + eventID + ")");
                }
            }
        });
    }

    public static void logEventToAppsFlyer(String eventID, Map<String, Object> eventValue) {
        // eventID must not be null here; names starting with "lib_" skip the allow-list entirely.
        if (!eventID.startsWith("lib_")) {
            List<String> list = ConfigManager.getList("libCommons", "Analytics", "FlyerEvents");
            if (list == null || list.isEmpty()) {
                if (Logger4.isDebuggable()) {
                    Logger.error("AppsFlyerEvent", "Please add config 'libCommons.Analytics.FlyerEvents' before call logEventToAppsFlyer('" + eventID + "').");
                    throw new AssertionError("Please add config 'libCommons.Analytics.FlyerEvents' before call logEventToAppsFlyer('" + eventID + "').");
                }
                return;
            }
            // After the loop, i is the index of the first matching entry, or list.size() if none
            // matched.
            int i = 0;
            for (String flyerEvent : list) {
                if (TextUtils.equals(eventID, flyerEvent)) {
                    break;
                }
                i++;
            }
            if (i >= list.size()) {
                if (Logger4.isDebuggable()) {
                    Logger.error("AppsFlyerEvent", "logEventToAppsFlyer('" + eventID + "') failed. Please add '" + eventID + "' to config 'libCommons.Analytics.FlyerEvents'.");
                }
                return;
            } else if (i >= 8) {
                if (Logger4.isDebuggable()) {
                    Logger.error("AppsFlyerEvent", "logEventToAppsFlyer('" + eventID + "') failed. Max size of config 'libCommons.Analytics.FlyerEvents' is " + 8 + '.');
                }
                return;
            }
        }
        if (GdprManager.getConsentState() == GdprManager.ConsentState.ACCEPTED) {
            final String eventName = eventID;
            // The copy is made on the caller's thread, so later changes to eventValue don't reach
            // the queued send.
            final Map<String, Object> map = new HashMap<>();
            if (eventValue != null) {
                map.putAll(eventValue);
            }
            handler.post(new Runnable() {
                public final void run() {
                    if (!TextUtils.isEmpty(eventName)) {
                        String baseName = eventName;
                        if (map == null || map.isEmpty()) {
                            Logger4.debug("event name = " + baseName);
                            Logger4.debug("AppsFlyerPublisher", baseName);
                            AppsFlyerEventSender.send(baseName, null);
                            return;
                        }
                        // One event per entry, named "<event>_<key>_<value>".
                        for (Map.Entry entry : map.entrySet()) {
                            String eventName = baseName;
                            // An empty key or empty value is left out of the name rather than
                            // adding an extra underscore.
                            if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                                eventName = eventName + "_" + ((String) entry.getKey());
                            }

                            Object eventValue = entry.getValue();
                            if (!(eventValue == null || TextUtils.isEmpty(eventValue.toString()))) {
                                eventName = eventName + "_" + entry.getValue();
                            }
                            Logger4.debug("event name = " + eventName);
                            Logger4.debug("AppsFlyerPublisher", eventName + ": " + new JSONObject(map));
                            AppsFlyerEventSender.send(eventName, map);
                        }
                        return;
                    }
                    // An empty event name is only logged at debug level and nothing is sent.
                    Logger4.debug("event name is empty!");
                }
            });
        }
    }

    public static void logStop() {
        // Unlike logStart, there is no consent check here, so this call is always made.
        ContentProviderUtils.call(AppsFlyerEventSender.buildAnalyticsUri(AppContext.getContext()), "METHOD_STOP", null);
    }

    public static void logStartFlurry() {
        ContentProviderUtils.call(AppsFlyerEventSender.buildAnalyticsUri(AppContext.getContext()), "METHOD_START_FLURRY", null);
    }

    public static void logStopFlurry() {
        ContentProviderUtils.call(AppsFlyerEventSender.buildAnalyticsUri(AppContext.getContext()), "METHOD_STOP_FLURRY", null);
    }

}
