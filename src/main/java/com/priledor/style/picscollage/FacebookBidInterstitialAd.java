/*
 * Wraps a loaded Audience Network InterstitialAd for the AdBase show flow. The listener field,
 * installed by the constructor, maps SDK display, click and dismiss callbacks onto reportShow,
 * reportClick and reportClose. doShow calls show only when the SDK reports the ad loaded, so
 * calling it on an unloaded ad produces neither a display nor a report. isExpired treats an
 * SDK-invalidated ad as expired even when the base rule would not.
 */
package com.priledor.style.picscollage;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class FacebookBidInterstitialAd extends AdBase {
    private String logTag = "AcbLog.AcbFacebookbidInterstitialAd";
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            reportClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            reportShow();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            reportClose();
        }
    };

    public static String defaultTag;

    public FacebookBidInterstitialAd(AdRequestConfig config, InterstitialAd ad) {
        super(config);
        this.interstitialAd = ad;
        this.interstitialAd.setAdListener(interstitialListener);
    }

    @Override
    public void doShow() {
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the SDK ad is destroyed; this requires the constructor to
        // have received a non-null ad.
        super.destroy();
        interstitialAd.destroy();
    }

    @Override
    public boolean isExpired() {
        AdLog.logDebugWithTag(logTag, "ad is bidinvalidated " + interstitialAd.isAdInvalidated());
        if (interstitialAd != null) {
            return interstitialAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }
}
