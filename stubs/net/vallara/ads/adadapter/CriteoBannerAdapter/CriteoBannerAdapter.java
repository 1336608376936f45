// Stand-in for the ad SDK's CriteoBannerAdapter adapter: the Criteo network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.CriteoBannerAdapter;

import android.app.Application;

public final class CriteoBannerAdapter {
    /**
     * The network is not in this app: nothing is initialized and the runnable never runs, so a
     * load waiting for it ends with its load timeout.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
    }
}
