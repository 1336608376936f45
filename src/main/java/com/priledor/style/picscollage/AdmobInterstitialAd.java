/*
 * Shows a loaded PublisherInterstitialAd and turns its listener callbacks into the show, click and
 * close reports of AdBase. The listener is attached only in doShow, right before show(). Both the
 * close callback and destroy detach the listener and drop the reference, so after either one a
 * later doShow shows nothing.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdmobInterstitialAd extends AdBase {

    private static final String TAG4 = "eoh";

    private PublisherInterstitialAd interstitialAd;

    public AdmobInterstitialAd(AdRequestConfig config, PublisherInterstitialAd interstitialAd) {
        super(config);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void destroy() {

        AdLog.logDebugWithTag(TAG4, "Ad doRelease");

        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        super.destroy();
    }

    @Override
    public void doShow() {

        try {

            // Opening reports a show. Both onAdClicked and onAdLeftApplication call reportClick,
            // each time either of them fires. Failed, loaded and impression events only pass
            // through to the base listener.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    reportClick();
                    AdLog.logDebugWithTag(TAG4, "Ad Clicked onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    reportClose();
                    AdLog.logDebugWithTag(TAG4, "Ad Closed");
                    // The field is checked because destroy may already have cleared it before the
                    // close callback arrives.
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(null);
                        interstitialAd = null;
                    }
                }


                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    reportShow();
                    AdLog.logDebugWithTag(TAG4, "Ad Display");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    reportClick();
                    AdLog.logDebugWithTag(TAG4, "Ad Clicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            // Any Throwable from setting the listener or showing is swallowed, so doShow returns
            // normally. This includes the null field left after a close or destroy.
            interstitialAd.show();
        } catch (Throwable e) {
        }
    }

}
