package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide manager of InMobi interstitials, one per placement id. SDK events map onto manager
 * calls as for display.io: ready to finishLoading, no ad to failLoading, shown to pauseAdapter,
 * show failure to failActive, click to notifyLoaded, dismiss to showAdapter.
 */
public final class InmobiInterstitialManager extends SingleInstanceAdapterManager {
    private static InmobiInterstitialManager instance;

    private Context context;
    private final Map<String, InMobiInterstitial> interstitials = new HashMap<>();

    public static synchronized InmobiInterstitialManager getInstance() {
        if (instance == null) {
            instance = new InmobiInterstitialManager();
        }
        return instance;
    }

    @Override
    protected final void onInitialize(Application application, final Handler handler, final Runnable callback) {
        context = application.getApplicationContext();
        InmobiInitializer.initialize(application, null, null);
        if (InmobiInitializer.isInitialized()) {
            markInitialized(handler, callback);
        } else {
            markInitializeFailed(handler, callback);
        }
    }

    @Override
    protected final void beginLoading(final String placementId, AdapterFactory factory) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long id;
                try {
                    id = Long.parseLong(placementId);
                } catch (NumberFormatException e) {
                    failLoading(placementId, AdErrors.ofSdkMessage("InmobiInterstitial", "placement is not a number"));
                    return;
                }
                InMobiInterstitial interstitial = new InMobiInterstitial(context, id, new InMobiInterstitial.InterstitialAdListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiInterstitial ad) {
                        finishLoading(placementId);
                    }

                    @Override
                    public void onAdLoadFailed(InMobiInterstitial ad, String message) {
                        failLoading(placementId, AdErrors.ofSdkMessage("InmobiInterstitial", message));
                    }

                    @Override
                    public void onAdDisplayed(InMobiInterstitial ad) {
                        pauseAdapter(placementId);
                    }

                    @Override
                    public void onAdDisplayFailed(InMobiInterstitial ad) {
                        failActive(placementId, AdErrors.ofSdkMessage("InmobiInterstitial", "Ad Display Failed"));
                    }

                    @Override
                    public void onAdClicked(InMobiInterstitial ad) {
                        notifyLoaded(placementId);
                    }

                    @Override
                    public void onAdDismissed(InMobiInterstitial ad) {
                        showAdapter(placementId);
                    }
                });
                interstitials.put(placementId, interstitial);
                interstitial.load();
            }
        });
    }

    /** Shows the placement's loaded interstitial; called as the ad becomes the active one. */
    @Override
    protected final void releaseAdapter(String placementId) {
        InMobiInterstitial interstitial = interstitials.get(placementId);
        if (interstitial != null) {
            interstitial.show();
        }
    }

    @Override
    protected final void destroyAdapter(String placementId) {
        interstitials.remove(placementId);
    }
}
