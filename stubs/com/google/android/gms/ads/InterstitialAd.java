// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. A request has no ad server to reach: it fails with ERROR_CODE_NETWORK_ERROR on the main
// thread, or fills with a test ad when the system property "standin.ads.fill" is "true".
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(new AdRequest.Callback() {
            @Override
            public void onAnswer(boolean filled, int errorCode) {
                loaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }
}
