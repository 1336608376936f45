// Stand-in for the InMobi SDK's interstitial (com.inmobi.ads.InMobiInterstitial), which is not
// served here. A load has no ad server to reach: the listener hears onAdLoadFailed (network
// unreachable) on the main thread, or onAdLoadSucceeded when the system property
// "standin.ads.fill" is "true". show() of a loaded ad reports it displayed; it shows no screen.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, String message);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdClicked(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("standin.ads.fill")) {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this, "Network unreachable");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    ready = false;
                    listener.onAdDisplayed(InMobiInterstitial.this);
                } else {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                }
            }
        });
    }
}
