/*
 * Wraps a Facebook AdView banner as a clickable ad. The constructor installs a listener that
 * forwards only clicks to handleClick, and createView hands back that same view. isExpired also
 * treats an invalidated banner as expired. destroy defers the view's teardown to the main thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public final class FacebookBannerAd extends ClickableAd {
    private AdView adView;

    public FacebookBannerAd(AdRequestConfig adRequestConfig, AdView adView) {
        super(adRequestConfig);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {
            @Override
            public final void onError(Ad ad, AdError adError) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
                FacebookBannerAd.this.handleClick();
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    public final View createView(Context context) {
        // Returns the same AdView on each call, and null once destroy's posted task has run.
        return this.adView;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The banner view is torn down on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // The null check lets a second posted teardown pass without touching an already
                // cleared view.
                if (FacebookBannerAd.this.adView != null) {
                    FacebookBannerAd.this.adView.destroy();
                    FacebookBannerAd.this.adView.setAdListener(null);
                    FacebookBannerAd.this.adView = null;
                }
            }
        });
    }

    @Override
    public final boolean isExpired() {
        AdView view = this.adView;
        if (view != null) {
            AdLog.logDebugWithTag("AcbFacebookBannerAd", "ad is invalidated " + view.isAdInvalidated());
            // An invalidated banner counts as expired even when the base expiry has not been
            // reached.
            return view.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }
}
