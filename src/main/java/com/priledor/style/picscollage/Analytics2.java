package com.priledor.style.picscollage;

import java.util.Map;

/** The app's event log under the name the ad framework and the feature screens call: events go to Analytics3. */
public final class Analytics2 {

    public static void logEvent(String eventName, String... pairs) {
        Analytics3.logEventWithPairs(eventName, pairs);
    }

    public static void logEvent(String eventName, Map<String, String> values) {
        Analytics3.logEvent(eventName, values);
    }
}
