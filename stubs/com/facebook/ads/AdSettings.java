// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
// Requests have no network here; they fail with NETWORK_ERROR unless the system property
// "standin.ads.fill" is "true", which makes them fill with a test ad, as the real SDK's test mode does.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static boolean isTestMode() {
        return Boolean.getBoolean("standin.ads.fill");
    }
}
