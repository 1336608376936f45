/*
 * Interstitial over a MoPubInterstitial with a 60-second load timeout. doShow() attaches a
 * listener that maps MoPub's shown, clicked and dismissed events to reportShow, reportClick and
 * reportClose, then shows the ad, but only when it reports ready.
 */
package com.priledor.style.picscollage;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class MopubInterstitialAd extends AdBase {

    private MoPubInterstitial interstitial;

    public MopubInterstitialAd(final AdRequestConfig config, MoPubInterstitial interstitial) {
        super(config);

        // 60 * 1000 = 60000 ms; a non-negative value enables the timeout path in
        // AdObject.setTimeoutListener.
        this.timeoutMs = 60 * 1000;

        this.interstitial = interstitial;
    }

    @Override
    public void doShow() {
        String tag = "AcbMopubInterstitialAd";

        AdLog.logInfoWithTag(tag, "show(), interstitialAd = " + interstitial);

        // A null or not-ready interstitial shows nothing and reports nothing, so the caller
        // receives no show or close event.
        if (interstitial == null) {
            return;
        }

        AdLog.logInfoWithTag(tag, "showAd(), interstitialAd.isReady() = " + interstitial.isReady());

        if (interstitial.isReady()) {
            // The listener is attached at show time and replaces any earlier one. The loaded and
            // failed callbacks are left empty.
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    String tag = "AcbMopubInterstitialAd";
                    AdLog.logInfoWithTag(tag, "onInterstitialShown(), Ad shown");
                    reportShow();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    String tag = "AcbMopubInterstitialAd";
                    AdLog.logInfoWithTag(tag, "onInterstitialClicked(), Ad clicked");
                    reportClick();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    String tag = "AcbMopubInterstitialAd";
                    AdLog.logInfoWithTag(tag, "onInterstitialDismissed(), Ad close");
                    reportClose();
                }
            });

            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        // The base teardown runs before the MoPub object is destroyed.
        super.destroy();
        if (interstitial != null) {
            interstitial.destroy();
        }
    }
}
