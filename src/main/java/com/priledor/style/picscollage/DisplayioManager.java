/*
 * A lazily created single manager that initialises AdManager2 and turns its listener events into
 * the base adapter manager's state calls. onInitialize and beginLoading both post their work to
 * mainHandler, so SDK calls run on that handler's thread. Initialisation succeeds only when remote
 * config holds an app id. beginLoading requests an ad for a placement and installs one listener on
 * the AdManager2 singleton, which receives events for all placements. releaseAdapter shows the ad
 * using the application context stored by onInitialize.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class DisplayioManager extends SingleInstanceAdapterManager {
    /**
     * Volatile, so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile DisplayioManager instance;

    /**
     * Application context saved by onInitialize and used by releaseAdapter. It is null before
     * initialisation.
     */
    private Context context;

    private DisplayioManager() {
        super();
    }

    /**
     * Returns the one instance, creating it under the class lock on the first call. The second
     * null check stops two racing threads from each creating an instance.
     */
    public static DisplayioManager isMainThread() {
        if (instance == null) {
            synchronized (DisplayioManager.class) {
                if (instance == null) {
                    instance = new DisplayioManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInitialize(final Application application, final Handler handler, final Runnable callback) {
        context = application.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The app id comes from the remote config path
                // adAdapter/displayiointerstitial/appid, with "" as the default. An empty value
                // marks initialisation as failed.
                String appId = RemoteConfig2.getString("", new String[]{"adAdapter", "displayiointerstitial", "appid"});
                if (!TextUtils.isEmpty(appId)) {
                    AdManager2.getInstance().init(application.getApplicationContext(), appId);
                    // Consent is personalized when the SDK manager allows ads and non-personalized
                    // otherwise, stamped with the current time.
                    ConsentState consentState = AdSdkManager.SingletonHolder.getInstance().isAdAllowed() ? ConsentState.CONSENT_PERSONALIZED_ADS : ConsentState.CONSENT_NON_PERSONALIZED_ADS;
                    AdManager2.getInstance().setConsent(consentState, "", System.currentTimeMillis());
                    AdLog.logDebugWithTag("DisplayioManager", "DisplayIOInterstitialAdapter initialize");
                    // Success is reported through the given handler and callback only after init
                    // and consent are both set.
                    DisplayioManager.this.markInitialized(handler, callback);
                } else {
                    DisplayioManager.this.markInitializeFailed(handler, callback);
                }

            }
        });
    }

    @Override
    public final void destroyAdapter(String placementId) {
    }

    /**
     * Shows the placement's ad with the saved application context.
     */
    @Override
    public final void releaseAdapter(String placementId) {
        AdManager2.getInstance().showAd(this.context, placementId);
    }

    @Override
    public final void beginLoading(final String placementId, AdapterFactory adapterFactory) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The load is requested for the placement first; then a listener is built that
                // routes every placement's events back into the base manager.
                AdManager2.getInstance().loadAd(placementId);
                AdManager2 manager = AdManager2.getInstance();
                DisplayioListener listener = new DisplayioListener() {
                    @Override
                    public final void onInit() {
                        Log.i("DisplayioManager", "Controller initialized");
                    }

                    @Override
                    public final void onInitError(String message) {
                        Log.e("DisplayioManager", message);
                    }

                    @Override
                    public final void onAdShown(String placement) {
                        Log.i("DisplayioManager", "Ad was shown for placement " + placement);
                        // A shown ad pauses the adapter for that placement.
                        DisplayioManager.this.pauseAdapter(placement);
                    }

                    @Override
                    public final void onAdFailedToShow(String placement) {
                        Log.e("DisplayioManager", "Ad is failed to show for placement " + placement);
                        // A show failure fails the active adapter, while a no-fill below fails the
                        // pending load.
                        DisplayioManager.this.failActive(placement, AdErrors.ofSdkMessage("DisplayioInterstitial", "Ad Display Failed"));
                    }

                    @Override
                    public final void onNoAds(String placement) {
                        Log.e("DisplayioManager", "No ads for placement " + placement);
                        DisplayioManager.this.failLoading(placement, AdErrors.ofSdkMessage("DisplayioInterstitial", "no ads"));
                    }

                    @Override
                    public final void onAdCompleted(String placement) {
                        Log.i("DisplayioManager", "Ad is completed for placement " + placement);
                    }

                    @Override
                    public final void onAdClose(String placement) {
                        Log.i("DisplayioManager", "Ad is closed for placement " + placement);
                        // Closing the ad calls showAdapter for the placement.
                        DisplayioManager.this.showAdapter(placement);
                    }

                    @Override
                    public final void onAdClick(String placement) {
                        Log.i("DisplayioManager", "Ad is clicked for placement " + placement);
                        // A click calls notifyLoaded, while onAdReady below ends the load through
                        // finishLoading.
                        DisplayioManager.this.notifyLoaded(placement);
                    }

                    @Override
                    public final void onAdReady(String placement) {
                        Log.i("DisplayioManager", "Ad is ready for placement " + placement);
                        DisplayioManager.this.finishLoading(placement);
                    }

                    @Override
                    public final void onRewardedVideoCompleted(String placement) {
                        Log.i("DisplayioManager", "Rewarded video is completed for placement " + placement);
                    }
                };
                Log.d("io.display.sdk", "setting event listener");
                // The field is overwritten on each beginLoading call, so only the most recent
                // listener is kept.
                manager.eventListener = listener;
            }
        });
    }
}
