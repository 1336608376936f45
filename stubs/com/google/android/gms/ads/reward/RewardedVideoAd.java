// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. A request has no ad server to reach: it fails with ERROR_CODE_NETWORK_ERROR on the main
// thread, or fills with a test ad when the system property "standin.ads.fill" is "true".
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = Boolean.getBoolean("standin.ads.fill");
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
        loadAd(adUnitId, request.getAdRequest());
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The test video plays through at once: opened, started, completed, rewarded, closed.
     */
    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            public String getType() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
