/*
 * Presents an already loaded Audience Network banner AdView to the shared ad layer as a
 * ClickableAd. The constructor's listener sends SDK clicks to handleClick and only logs
 * impressions; load and error callbacks do nothing. createView returns the same AdView on each
 * call, destroy releases it on the main thread, and isExpired combines the SDK invalidation flag
 * with the base expiry rule.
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

public final class FacebookBidBannerAd extends ClickableAd {
    private String logTag = "AcbLog.AcbFacebookbidBannerAd";
    private AdView adView;

    public FacebookBidBannerAd(AdRequestConfig config, AdView ad) {
        super(config);
        adView = ad;
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                handleClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLog.logDebugWithTag(logTag, "onLoggingImpression");
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // The SDK teardown is posted to the main looper, so destroy can be called from any thread.
        // Clearing the listener and nulling the field makes later createView calls return null and
        // stops later isExpired calls from consulting the view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }

    @Override
    public View createView(Context context) {
        if (adView != null) {
            return adView;
        }
        return null;
    }

    @Override
    public boolean isExpired() {
        AdView view = adView;
        if (view != null) {
            AdLog.logDebugWithTag(logTag, "ad is invalidated " + view.isAdInvalidated());
            return view.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }
}
