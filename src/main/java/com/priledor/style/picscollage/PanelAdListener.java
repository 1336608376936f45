/*
 * Listener attached to each native ad card; every event it receives is logged as an ad click under
 * two analytics event names.
 */
package com.priledor.style.picscollage;

final class PanelAdListener implements NativeAdBase2.OnAdEventListener {
    final PresentationPanelAdapter outer;

    PanelAdListener(PresentationPanelAdapter adapter) {
        outer = adapter;
    }
    @Override
    public void onAd(final AdObject ad) {
        Analytics.logEvent("AppLock_PageUnlock_Ads_Clicked", "Source", "NativeAds");
        Analytics.logEvent("Ad_Clicked", "From", "AppLock");
    }

}
