// Stand-in for the Fyber Marketplace (Inneractive) SDK (com.fyber.inneractive.sdk.external), which
// is not served here. A request has no ad server: it fails with NO_FILL on the main thread, or
// fills with a test ad when the system property "standin.ads.fill" is "true".
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public final class InneractiveAdManager {
    private static volatile boolean initialized;
    private static volatile Boolean gdprConsent;
    private static volatile int logLevel;

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setGdprConsent(boolean granted) {
        gdprConsent = granted;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private InneractiveAdManager() {
    }
}
