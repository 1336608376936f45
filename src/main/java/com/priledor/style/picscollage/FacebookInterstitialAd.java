package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Click and display timing is logged only for ads whose config placement equals the static
 * placementId and whose config has at least one id. The event name is placement + ids[0].
 */
public final class FacebookInterstitialAd extends AdBase {
    public static String placementId;
    private long clickTime;
    private long displayTime;
    private long impressionTime;
    /**
     * Stamps the impression, display and click times, then logs elapsed milliseconds as bucket
     * labels.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public final void onError(Ad ad, AdError adError) {
        }

        @Override
        public final void onAdLoaded(Ad ad) {
        }

        @Override
        public final void onAdClicked(Ad ad) {
            String str = "AcbFBInterstitialAd";
            String str2 = "onAdClicked(), user click the Ad";
            AdLog.logInfoWithTag(str, str2);
            FacebookInterstitialAd.this.reportClick();
            FacebookInterstitialAd.this.clickTime = System.currentTimeMillis();
            String str3;
            // Elapsed milliseconds are reported in buckets, only for the tracked placement
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                str3 = "";
                // Each label is the upper bound of its range: 350 ms gives "500", a negative gap
                // gives "0", and 3000 ms or more gives "3sUP". A stamp never set is 0, so a click
                // with no prior impression lands in "3sUP".
                long j = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.impressionTime;
                if (j < 0) {
                    str3 = "0";
                } else if (j < 100) {
                    str3 = "100";
                } else if (j < 200) {
                    str3 = "200";
                } else if (j < 500) {
                    str3 = "500";
                } else if (j < 700) {
                    str3 = "700";
                } else if (j < 1000) {
                    str3 = "1000";
                } else if (j < 1500) {
                    str3 = "1500";
                } else if (j < 2000) {
                    str3 = "2000";
                } else if (j < 3000) {
                    str3 = "3000";
                } else {
                    str3 = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "impression_click", str3);
            }
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                str3 = "";
                long j2 = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.displayTime;
                if (j2 < 0) {
                    str3 = "0";
                } else if (j2 < 100) {
                    str3 = "100";
                } else if (j2 < 200) {
                    str3 = "200";
                } else if (j2 < 500) {
                    str3 = "500";
                } else if (j2 < 700) {
                    str3 = "700";
                } else if (j2 < 1000) {
                    str3 = "1000";
                } else if (j2 < 1500) {
                    str3 = "1500";
                } else if (j2 < 2000) {
                    str3 = "2000";
                } else if (j2 < 3000) {
                    str3 = "3000";
                } else {
                    str3 = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "display_click", str3);
            }
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                str3 = "";
                // showStartTime is stamped after show() returns. A callback arriving before then
                // sees the previous stamp, or 0 on the first show.
                long j3 = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.showStartTime;
                if (j3 < 0) {
                    str3 = "0";
                } else if (j3 < 100) {
                    str3 = "100";
                } else if (j3 < 200) {
                    str3 = "200";
                } else if (j3 < 500) {
                    str3 = "500";
                } else if (j3 < 700) {
                    str3 = "700";
                } else if (j3 < 1000) {
                    str3 = "1000";
                } else if (j3 < 1500) {
                    str3 = "1500";
                } else if (j3 < 2000) {
                    str3 = "2000";
                } else if (j3 < 3000) {
                    str3 = "3000";
                } else {
                    str3 = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_click", str3);
            }
        }

        @Override
        public final void onInterstitialDisplayed(Ad ad) {
            String str = "AcbFBInterstitialAd";
            String str2 = "onInterstitialDisplayed(), Ad display";
            AdLog.logInfoWithTag(str, str2);
            FacebookInterstitialAd.this.reportShow();
            FacebookInterstitialAd.this.displayTime = System.currentTimeMillis();
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                String str3 = "";
                long j = FacebookInterstitialAd.this.displayTime - FacebookInterstitialAd.this.showStartTime;
                if (j < 0) {
                    str3 = "0";
                } else if (j < 100) {
                    str3 = "100";
                } else if (j < 200) {
                    str3 = "200";
                } else if (j < 500) {
                    str3 = "500";
                } else if (j < 700) {
                    str3 = "700";
                } else if (j < 1000) {
                    str3 = "1000";
                } else if (j < 1500) {
                    str3 = "1500";
                } else if (j < 2000) {
                    str3 = "2000";
                } else if (j < 3000) {
                    str3 = "3000";
                } else {
                    str3 = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_display", str3);
            }
        }

        @Override
        public final void onInterstitialDismissed(Ad ad) {
            String str = "AcbFBInterstitialAd";
            String str2 = "onInterstitialDismissed(), user closed the Ad";
            AdLog.logInfoWithTag(str, str2);
            FacebookInterstitialAd.this.reportClose();
        }

        // The impression time is stamped before the guard, so impression_click can use it even for
        // placements that are not tracked.
        @Override
        public final void onLoggingImpression(Ad ad) {
            FacebookInterstitialAd.this.impressionTime = System.currentTimeMillis();
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                String str3 = "";
                long j = FacebookInterstitialAd.this.impressionTime - FacebookInterstitialAd.this.showStartTime;
                if (j < 0) {
                    str3 = "0";
                } else if (j < 100) {
                    str3 = "100";
                } else if (j < 200) {
                    str3 = "200";
                } else if (j < 500) {
                    str3 = "500";
                } else if (j < 700) {
                    str3 = "700";
                } else if (j < 1000) {
                    str3 = "1000";
                } else if (j < 1500) {
                    str3 = "1500";
                } else if (j < 2000) {
                    str3 = "2000";
                } else if (j < 3000) {
                    str3 = "3000";
                } else {
                    str3 = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_impression", str3);
            }
        }
    };
    private InterstitialAd interstitialAd;
    private long showStartTime;

    /**
     * The listener is attached here, so timing starts from the first event of this ad.
     */
    public FacebookInterstitialAd(AdRequestConfig adRequestConfig, InterstitialAd interstitialAd) {
        super(adRequestConfig);
        this.interstitialAd = interstitialAd;
        this.interstitialAd.setAdListener(this.adListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }

    @Override
    public final boolean isExpired() {
        AdLog.logDebugWithTag("AcbFBInterstitialAd", "ad is invalidated " + this.interstitialAd.isAdInvalidated());
        if (this.interstitialAd != null) {
            return this.interstitialAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    /**
     * Nothing is shown or reported when the ad is not loaded. A throw from show() reports show
     * failure with code 9. The start time is stamped either way.
     */
    @Override
    public final void doShow() {
        AdLog.logInfoWithTag("AcbFBInterstitialAd", "show(), interstitialAd = " + this.interstitialAd);
        if (this.interstitialAd != null) {
            AdLog.logInfoWithTag("AcbFBInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + this.interstitialAd.isAdLoaded());
            try {
                if (this.interstitialAd.isAdLoaded()) {
                    this.interstitialAd.show();
                }
            } catch (Throwable th) {
                th.printStackTrace();
                reportShowFailed(AdErrors.byCode(9));
            }
            this.showStartTime = System.currentTimeMillis();
        }
    }
}
