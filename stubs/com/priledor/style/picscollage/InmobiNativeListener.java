// Stand-in for the InMobi SDK's native ad listener (com.inmobi.ads.listeners.NativeAdEventListener),
// which is not served here; the app names it InmobiNativeListener. Its callbacks do nothing unless
// overridden, as in the SDK.
package com.priledor.style.picscollage;

public abstract class InmobiNativeListener {
    public void onAdLoadSucceeded(InmobiNativeAd ad) {
    }

    public void onAdLoadFailed(InmobiNativeAd ad, InmobiRequestStatus status) {
    }

    public void onAdImpressed(InmobiNativeAd ad) {
    }

    public void onAdClicked(InmobiNativeAd ad) {
    }
}
