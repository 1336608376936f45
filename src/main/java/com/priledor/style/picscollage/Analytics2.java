package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/** The app's event log under the name the ad framework and the feature screens call: events go to Analytics3. */
public final class Analytics2 {

    public static void logEvent(String eventName, String... pairs) {
        Analytics3.logEventWithPairs(eventName, pairs);
    }

    /** The ad framework passes its values as objects; each is logged as its text. A null map logs the bare event. */
    public static void logEvent(String eventName, Map<String, ?> values) {
        Map<String, String> texts = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                texts.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Analytics3.logEvent(eventName, texts);
    }
}
