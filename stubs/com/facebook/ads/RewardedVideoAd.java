// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends AdBase {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** The test video plays through at once: shown, played to its end, closed. */
    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        listener.onLoggingImpression(this);
        ((RewardedVideoAdListener) listener).onRewardedVideoCompleted();
        ((RewardedVideoAdListener) listener).onRewardedVideoClosed();
        return true;
    }
}
