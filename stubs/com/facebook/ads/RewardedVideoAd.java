// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

public class RewardedVideoAd extends AdBase {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** The test video takes the screen, AudienceNetworkActivity, which plays it. */
    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        AudienceNetworkActivity.ad = this;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
