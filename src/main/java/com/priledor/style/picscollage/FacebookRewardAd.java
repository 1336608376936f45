/*
 * Bridges an Audience Network RewardedVideoAd to RewardAdBase. The listener field, installed by
 * the constructor, turns SDK impression, click, completion and close into onShown2, onClick,
 * onReward and onClose, and logs each one. A caller shows the ad through doShow, which plays only
 * a loaded ad. Dismissal then triggers onClose, which runs the base close logic and destroys the
 * SDK ad. isExpired reports expiry when the SDK has invalidated the ad or the base rule says so.
 */
package com.priledor.style.picscollage;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public final class FacebookRewardAd extends RewardAdBase {
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            AdLog.logInfoWithTag("AcbFBRewardAd", "RewardAd clicked");
            onClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            AdLog.logInfoWithTag("AcbFBRewardAd", "RewardAd start to display");
            onShown2();
        }

        // Completion, not closing, grants the reward, so a video closed before the end yields no
        // onReward from this listener.
        @Override
        public void onRewardedVideoCompleted() {
            AdLog.logInfoWithTag("AcbFBRewardAd", "RewardAd play to end");
            onReward();
        }

        @Override
        public void onRewardedVideoClosed() {
            AdLog.logInfoWithTag("AcbFBRewardAd", "RewardAd closed");
            onClose();
        }
    };

    public FacebookRewardAd(AdRequestConfig config, RewardedVideoAd ad) {
        super(config);
        this.rewardedVideoAd = ad;
        this.rewardedVideoAd.setAdListener(rewardListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        AdLog.logDebugWithTag("AcbFBRewardAd","doRelease");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    @Override
    public void doShow() {
        // An ad that is not loaded is not shown, and no listener events follow.
        AdLog.logInfoWithTag("AcbFBRewardAd","show(), rewardAd = " + rewardedVideoAd + "; rewardedVideoAd.isAdLoaded() = " + rewardedVideoAd.isAdLoaded());
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }

    }

    @Override
    public boolean isExpired() {
        AdLog.logDebugWithTag("AcbFBRewardAd","ad is invalidated " + rewardedVideoAd.isAdInvalidated());
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    /**
     * The base close handling runs first, then the SDK ad is destroyed, so it is released right
     * after the user dismisses it.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }
}
