package com.priledor.style.picscollage;

/**
 * Small analytics marks of the ad-led screens: a tracked id seen, or a named step of a report.
 */
public final class AdTracker {
    private AdTracker() {
    }

    public static void log(String trackId) {
        Analytics.logEvent("Ad_Track", "id", String.valueOf(trackId));
    }

    public static void reportValue(String event, String value) {
        Analytics.logEvent(event, "value", value);
    }
}
