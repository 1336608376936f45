package com.priledor.style.picscollage;

/**
 * Remembers that the user went to rate the app.
 */
public final class RateStore {

    public static void markRated() {
        SettingsStore.getInstance().putBoolean("rate_alert_rated", true);
    }
}
