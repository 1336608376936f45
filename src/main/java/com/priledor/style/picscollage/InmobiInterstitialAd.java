package com.priledor.style.picscollage;

/**
 * An InMobi interstitial loaded by InmobiInterstitialManager under ids[0]. Showing makes it the
 * active ad of its placement, which shows it; the manager's notifications map onto reports as for
 * display.io: onPause a show, onLoaded a click, onShown a close.
 */
public final class InmobiInterstitialAd extends AdBase implements SingleInstanceAdapterManager.Callback {
    public InmobiInterstitialAd(AdRequestConfig adRequestConfig) {
        super(adRequestConfig);
    }

    @Override
    public final void doShow() {
        InmobiInterstitialManager.getInstance().activateAdapter(this.config.ids[0], this);
    }

    @Override
    public final void destroy() {
        InmobiInterstitialManager.getInstance().releaseCallback(this.config.ids[0], this);
        super.destroy();
    }

    @Override
    public final void onLoaded() {
        reportClick();
    }

    @Override
    public final void onLoadFailed(AdError2 error) {
        reportShowFailed(error);
    }

    @Override
    public final void onShown() {
        reportClose();
    }

    @Override
    public final void onPause() {
        reportShow();
    }

    @Override
    public final void onResume() {
    }
}
