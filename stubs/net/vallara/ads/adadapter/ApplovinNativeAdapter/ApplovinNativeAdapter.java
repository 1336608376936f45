// Stand-in for the ad SDK's ApplovinNativeAdapter adapter: the Applovin network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.ApplovinNativeAdapter;

public final class ApplovinNativeAdapter {
    public static void updateGdprConsentGranted(boolean granted) {
    }
}
