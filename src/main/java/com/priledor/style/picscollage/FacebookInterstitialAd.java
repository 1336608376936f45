/*
 * Wraps a Facebook InterstitialAd. doShow calls show when the ad is loaded and records when
 * showing started. The listener turns display, click, dismiss and impression events into report
 * calls and timing analytics. The timestamps showStartTime, displayTime, impressionTime and
 * clickTime are shared between those callbacks, and each click is timed against the other three.
 * Timing events are logged only for an instance whose configured placement equals the static
 * placementId.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class FacebookInterstitialAd extends AdBase {
    /**
     * Static and shared by every instance. While it is empty, no timing events are logged by any
     * instance.
     */
    public static String placementId;
    /**
     * This and the following time fields hold epoch milliseconds of the latest click, display and
     * impression. Each is 0 until its event happens.
     */
    private long clickTime;
    private long displayTime;
    private long impressionTime;
    /**
     * Created at field initialisation and attached to the SDK ad by the constructor.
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
            AdLog.logInfoWithTag("AcbFBInterstitialAd", "onAdClicked(), user click the Ad");
            FacebookInterstitialAd.this.reportClick();
            // Set after reportClick, then compared with the three earlier timestamps below.
            FacebookInterstitialAd.this.clickTime = System.currentTimeMillis();
            String label;
            // Elapsed milliseconds are reported in buckets, only for the tracked placement
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                label = "";
                // Each bucket label is the upper bound in milliseconds of its range. A click 450
                // ms after the impression gives "500", exactly 3000 ms gives "3sUP", and a
                // negative gap gives "0". If no impression was logged, impressionTime is still 0,
                // so the gap is the whole clock value and lands in "3sUP".
                long sinceImpression = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.impressionTime;
                if (sinceImpression < 0) {
                    label = "0";
                } else if (sinceImpression < 100) {
                    label = "100";
                } else if (sinceImpression < 200) {
                    label = "200";
                } else if (sinceImpression < 500) {
                    label = "500";
                } else if (sinceImpression < 700) {
                    label = "700";
                } else if (sinceImpression < 1000) {
                    label = "1000";
                } else if (sinceImpression < 1500) {
                    label = "1500";
                } else if (sinceImpression < 2000) {
                    label = "2000";
                } else if (sinceImpression < 3000) {
                    label = "3000";
                } else {
                    label = "3sUP";
                }
                // The event name is the placement joined with the first ad id, and the action
                // names which two moments were compared.
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "impression_click", label);
            }
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                label = "";
                // Uses the same buckets, measured from the display callback instead of the
                // impression.
                long sinceDisplay = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.displayTime;
                if (sinceDisplay < 0) {
                    label = "0";
                } else if (sinceDisplay < 100) {
                    label = "100";
                } else if (sinceDisplay < 200) {
                    label = "200";
                } else if (sinceDisplay < 500) {
                    label = "500";
                } else if (sinceDisplay < 700) {
                    label = "700";
                } else if (sinceDisplay < 1000) {
                    label = "1000";
                } else if (sinceDisplay < 1500) {
                    label = "1500";
                } else if (sinceDisplay < 2000) {
                    label = "2000";
                } else if (sinceDisplay < 3000) {
                    label = "3000";
                } else {
                    label = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "display_click", label);
            }
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                label = "";
                // Measured from the time doShow made its show call.
                long sinceShowStart = FacebookInterstitialAd.this.clickTime - FacebookInterstitialAd.this.showStartTime;
                if (sinceShowStart < 0) {
                    label = "0";
                } else if (sinceShowStart < 100) {
                    label = "100";
                } else if (sinceShowStart < 200) {
                    label = "200";
                } else if (sinceShowStart < 500) {
                    label = "500";
                } else if (sinceShowStart < 700) {
                    label = "700";
                } else if (sinceShowStart < 1000) {
                    label = "1000";
                } else if (sinceShowStart < 1500) {
                    label = "1500";
                } else if (sinceShowStart < 2000) {
                    label = "2000";
                } else if (sinceShowStart < 3000) {
                    label = "3000";
                } else {
                    label = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_click", label);
            }
        }

        @Override
        public final void onInterstitialDisplayed(Ad ad) {
            AdLog.logInfoWithTag("AcbFBInterstitialAd", "onInterstitialDisplayed(), Ad display");
            FacebookInterstitialAd.this.reportShow();
            // Recorded after reportShow and reused later by click timing.
            FacebookInterstitialAd.this.displayTime = System.currentTimeMillis();
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                String label = "";
                // For example, a display 1200 ms after the show call is logged as "1500".
                long sinceShowStart = FacebookInterstitialAd.this.displayTime - FacebookInterstitialAd.this.showStartTime;
                if (sinceShowStart < 0) {
                    label = "0";
                } else if (sinceShowStart < 100) {
                    label = "100";
                } else if (sinceShowStart < 200) {
                    label = "200";
                } else if (sinceShowStart < 500) {
                    label = "500";
                } else if (sinceShowStart < 700) {
                    label = "700";
                } else if (sinceShowStart < 1000) {
                    label = "1000";
                } else if (sinceShowStart < 1500) {
                    label = "1500";
                } else if (sinceShowStart < 2000) {
                    label = "2000";
                } else if (sinceShowStart < 3000) {
                    label = "3000";
                } else {
                    label = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_display", label);
            }
        }

        @Override
        public final void onInterstitialDismissed(Ad ad) {
            AdLog.logInfoWithTag("AcbFBInterstitialAd", "onInterstitialDismissed(), user closed the Ad");
            FacebookInterstitialAd.this.reportClose();
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            // Recorded before the placement check, so click timing can use it even for placements
            // that skip this event.
            FacebookInterstitialAd.this.impressionTime = System.currentTimeMillis();
            if (!(TextUtils.isEmpty(FacebookInterstitialAd.placementId) || FacebookInterstitialAd.this.getConfig() == null || FacebookInterstitialAd.this.getConfig().placement == null || !FacebookInterstitialAd.placementId.equals(FacebookInterstitialAd.this.getConfig().placement) || FacebookInterstitialAd.this.getConfig().ids.length <= 0)) {
                String label = "";
                long sinceShowStart = FacebookInterstitialAd.this.impressionTime - FacebookInterstitialAd.this.showStartTime;
                if (sinceShowStart < 0) {
                    label = "0";
                } else if (sinceShowStart < 100) {
                    label = "100";
                } else if (sinceShowStart < 200) {
                    label = "200";
                } else if (sinceShowStart < 500) {
                    label = "500";
                } else if (sinceShowStart < 700) {
                    label = "700";
                } else if (sinceShowStart < 1000) {
                    label = "1000";
                } else if (sinceShowStart < 1500) {
                    label = "1500";
                } else if (sinceShowStart < 2000) {
                    label = "2000";
                } else if (sinceShowStart < 3000) {
                    label = "3000";
                } else {
                    label = "3sUP";
                }
                Analytics2.logEvent(FacebookInterstitialAd.this.getConfig().placement + FacebookInterstitialAd.this.getConfig().ids[0], "adShow_impression", label);
            }
        }
    };
    /**
     * Set once by the constructor and not cleared by destroy.
     */
    private InterstitialAd interstitialAd;
    private long showStartTime;

    public FacebookInterstitialAd(AdRequestConfig adRequestConfig, InterstitialAd interstitialAd) {
        super(adRequestConfig);
        this.interstitialAd = interstitialAd;
        // Attaching the listener here lets SDK events reach this instance from construction on.
        this.interstitialAd.setAdListener(this.adListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.interstitialAd != null) {
            // The SDK ad is destroyed, but the reference is kept, so isExpired can still read it.
            this.interstitialAd.destroy();
        }
    }

    @Override
    public final boolean isExpired() {
        AdLog.logDebugWithTag("AcbFBInterstitialAd", "ad is invalidated " + this.interstitialAd.isAdInvalidated());
        if (this.interstitialAd != null) {
            // An ad the SDK has invalidated counts as expired regardless of base expiry.
            return this.interstitialAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public final void doShow() {
        AdLog.logInfoWithTag("AcbFBInterstitialAd", "show(), interstitialAd = " + this.interstitialAd);
        if (this.interstitialAd != null) {
            AdLog.logInfoWithTag("AcbFBInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + this.interstitialAd.isAdLoaded());
            try {
                // show is called only for a loaded ad. An unloaded ad is skipped without a failure
                // report.
                if (this.interstitialAd.isAdLoaded()) {
                    this.interstitialAd.show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any throwable from show is printed and reported as a show failure with code 9.
                reportShowFailed(AdErrors.byCode(9));
            }
            // The start time is recorded after the show attempt, including when the attempt was
            // skipped or threw.
            this.showStartTime = System.currentTimeMillis();
        }
    }
}
