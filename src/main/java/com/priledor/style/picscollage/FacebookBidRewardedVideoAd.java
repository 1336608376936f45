/*
 * Wraps a loaded Audience Network RewardedVideoAd as a RewardAdBase and turns its callbacks into
 * the base class's events: impression becomes onShown2, click becomes onClick, completion becomes
 * onReward, and close becomes onClose. doShow starts playback only when the SDK reports the ad
 * loaded. The SDK ad is destroyed both in onClose and in destroy, so it is released as soon as the
 * user dismisses it.
 */
package com.priledor.style.picscollage;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public final class FacebookBidRewardedVideoAd extends RewardAdBase {
    private String logTag = "AcbLog.AcbFacebookbidRewardedVideoAd";
    private RewardedVideoAd rewardedVideoAd;

    public FacebookBidRewardedVideoAd(AdRequestConfig config, RewardedVideoAd ad) {
        super(config);
        this.rewardedVideoAd = ad;

        this.rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK impression callback serves as the signal that the ad is on screen.
                AdLog.logInfoWithTag(logTag, "RewardAd start to display");
                onShown2();
            }


            @Override
            public void onRewardedVideoCompleted() {
                AdLog.logInfoWithTag(logTag, "RewardAd play to end");
                onReward();
            }

            @Override
            public void onRewardedVideoClosed() {
                AdLog.logInfoWithTag(logTag, "RewardAd closed");
                onClose();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        AdLog.logDebugWithTag(logTag, "doRelease");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    @Override
    public void doShow() {
        AdLog.logInfoWithTag(logTag, "show(), rewardAd = " + rewardedVideoAd + "; rewardedVideoAd.isAdLoaded() = " + rewardedVideoAd.isAdLoaded());
        // When the ad is not loaded, nothing is shown and none of the listener's events follow.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public boolean isExpired() {
        // The ad counts as expired when the SDK has invalidated it or when the base rule says so.
        AdLog.logDebugWithTag(logTag, "ad is invalidated " + rewardedVideoAd.isAdInvalidated());
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    /**
     * The base close handling runs before the SDK ad is destroyed.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }
}
