/*
 * Reuses the DFP interstitial loading path unchanged and replaces only the static entry points and
 * the settings. Availability is judged by DfpInterstitialAdapter.initSDK, initialization and
 * loadability go through GoogleAdCommon, and configure applies the same frequency rule values as
 * the AdMob interstitial adapter.
 */
package net.vallara.ads.adadapter.AdxInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.GoogleAdCommon;

import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;

public class AdxInterstitialAdapter extends DfpInterstitialAdapter {
    public static boolean initSDK(Context context) {
        return DfpInterstitialAdapter.initSDK(context);
    }

    public static void initializeSDK(Application app, Runnable callback) {
        GoogleAdCommon.initialize(app, callback, backgroundHandler);
    }

    @Override
    public final boolean isLoadable() {
        return GoogleAdCommon.canShowAds();
    }

    public AdxInterstitialAdapter(Context context, AdRequestConfig config) {
        super(context, config);
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(3600, 100, 5);
    }
}
