// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final AdBase request;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        request = new AdBase(context, placementId) {
        };
    }

    public void setAdListener(final AdListener listener) {
        request.listener = listener == null ? null : new AdListener() {
            public void onError(Ad ad, AdError adError) {
                listener.onError(AdView.this, adError);
            }

            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(AdView.this);
            }

            public void onAdClicked(Ad ad) {
                listener.onAdClicked(AdView.this);
            }

            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(AdView.this);
            }
        };
    }

    public void loadAd() {
        request.loadAd();
    }

    public void loadAdFromBid(String bidPayload) {
        request.loadAdFromBid(bidPayload);
    }

    public String getPlacementId() {
        return request.getPlacementId();
    }

    public boolean isAdInvalidated() {
        return request.isAdInvalidated();
    }

    public void destroy() {
        request.destroy();
    }
}
