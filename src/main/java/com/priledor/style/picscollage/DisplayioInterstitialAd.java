/*
 * Interstitial ad shown through the single DisplayioManager instance, keyed by the first
 * configured id. doShow activates this ad as the adapter's callback, and destroy releases it
 * again. The manager callbacks map onLoaded to reportClick, onShown to reportClose and onPause to
 * reportShow. Load failure and resume are ignored.
 */
package com.priledor.style.picscollage;

public final class DisplayioInterstitialAd extends AdBase implements SingleInstanceAdapterManager.Callback {
    public DisplayioInterstitialAd(AdRequestConfig adRequestConfig) {
        super(adRequestConfig);
    }

    @Override
    public final void doShow() {
        // Only ids[0] is used, for logging, the readiness check and the adapter key.
        AdLog.logDebugWithTag("DisplayioInterstitialAd", this.config.ids[0]);
        AdLog.logDebugWithTag("DisplayioInterstitialAd", "ad is ready" + AdManager2.getInstance().isAdReady(this.config.ids[0]));
        DisplayioManager.isMainThread().activateAdapter(this.config.ids[0], this);
    }

    @Override
    public final void destroy() {
        DisplayioManager.isMainThread().releaseCallback(this.config.ids[0], this);
        super.destroy();
    }

    @Override
    public final void onLoaded() {
        reportClick();
    }

    @Override
    public final void onLoadFailed(AdError2 error) {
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
