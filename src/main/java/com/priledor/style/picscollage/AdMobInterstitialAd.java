/*
 * Wraps a Google Mobile Ads InterstitialAd so the AdBase lifecycle can show it. Its close,
 * leave-application and open events are passed on to reportClose, reportClick and reportShow.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class AdMobInterstitialAd extends AdBase {
    protected InterstitialAd interstitialAd = null;

    /**
     * The ad is shown only while one is still held and has finished loading; otherwise, including
     * after destroy, the call returns without doing anything.
     */
    @Override
    public void doShow() {
        AdLog.logInfoWithTag("AcbAdmobInterstitialAd", "show(), interstitialAd = " + this.interstitialAd);
        if (interstitialAd == null)
            return;
        AdLog.logInfoWithTag("AcbAdmobInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + this.interstitialAd.isLoaded());
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Instance field initializers run after super(request) returns and before the constructor
     * body, so this listener already exists when the constructor registers it.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            AdLog.logInfoWithTag("AcbAdmobInterstitialAd", "onAdClosed(), user close the Ad");
            reportClose();
        }

        @Override
        public void onAdLeftApplication() {
            AdLog.logInfoWithTag("AcbAdmobInterstitialAd", "onAdLeftApplication(), user click the Ad");
            // Leaving the application is the event that is counted as a click.
            reportClick();
        }

        @Override
        public void onAdOpened() {
            AdLog.logInfoWithTag("AcbAdmobInterstitialAd", "onAdOpened(), Ad display");
            reportShow();
        }
    };

    public AdMobInterstitialAd(AdRequestConfig request, InterstitialAd interstitialAd) {
        super(request);
        this.interstitialAd = interstitialAd;
        this.interstitialAd.setAdListener(adListener);

    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check makes a second destroy do nothing. The listener is detached before the
        // references are dropped, so no later events reach the report methods.
        if (interstitialAd != null) {
            this.interstitialAd.setAdListener((AdListener) null);
            this.adListener = null;
            interstitialAd = null;
        }

    }
}
