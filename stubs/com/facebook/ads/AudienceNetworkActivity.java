// Stand-in for Facebook Audience Network's full-screen video screen (com.facebook.ads.AudienceNetworkActivity).
// It takes the screen for the rewarded video handed over in ad, which plays to its end at once: shown,
// played to its end, closed; then the screen finishes.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;

public class AudienceNetworkActivity extends Activity {
    static RewardedVideoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedVideoAd shown = ad;
        ad = null;
        RewardedVideoAdListener listener = shown == null ? null : (RewardedVideoAdListener) shown.listener;
        if (listener != null) {
            listener.onLoggingImpression(shown);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        finish();
    }
}
