/*
 * Runs once after the ad view's first layout: it unregisters itself, asks the ad view to switch
 * ads, and queues handler message 1 for 3000 ms later, which shows the promo card unless onAdReady
 * cancels it first.
 */
package com.priledor.style.picscollage;

import android.view.ViewTreeObserver;

final class AdSwitchLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SavePhotoActivity activity;

    AdSwitchLayoutListener(SavePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        activity.adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Logger.debug("SavePhotoActivity", "start switchAd");
        activity.adView.switchAdInitiative();
        activity.handler.sendEmptyMessageDelayed(1, 3000);
    }
}
