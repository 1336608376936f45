// Stand-in for the ad SDK's AdmobBannerAdapter adapter: the Admob network is not part of this app, so its
// adapter is absent; the ad SDK's adapter manager still names it when it starts and updates
// consent.
package net.vallara.ads.adadapter.AdmobBannerAdapter;

import android.app.Application;

public final class AdmobBannerAdapter {
    /** Set by the application on devices where the network's SDK misbehaves; never reset. */
    static boolean sdkFlagged;

    public static void setSdkFlagged() {
        sdkFlagged = true;
    }

    /**
     * The network is not in this app: nothing is initialized and the runnable never runs, so a
     * load waiting for it ends with its load timeout.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
    }
}
