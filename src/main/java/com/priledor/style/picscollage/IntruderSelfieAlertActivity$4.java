package com.priledor.style.picscollage;

/**
 * Forwards every ad event to the activity's loadAd to request another ad.
 */
final class IntruderSelfieAlertActivity$4 implements NativeAdBase2.OnAdEventListener {
    final IntruderSelfieAlertActivity activity;

    IntruderSelfieAlertActivity$4(IntruderSelfieAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAd(AdObject adObject) {
        this.activity.loadAd();
    }
}
