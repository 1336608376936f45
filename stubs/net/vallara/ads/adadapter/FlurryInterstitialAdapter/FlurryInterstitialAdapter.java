// Stand-in for the ad SDK's FlurryInterstitialAdapter adapter: the Flurry network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.FlurryInterstitialAdapter;

import android.app.Application;

public final class FlurryInterstitialAdapter {
    /**
     * The network is not in this app: nothing is initialized and the runnable never runs, so a
     * load waiting for it ends with its load timeout.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
    }
}
