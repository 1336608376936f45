/*
 * Delayed fallback that calls the activity's loadAd; repeat calls to loadAd return early, so
 * saving starts even if no transition end arrives.
 */
package com.priledor.style.picscollage;

final class LoadAdRunnable implements Runnable {
    final SavePhotoActivity activity;

    LoadAdRunnable(SavePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.loadAd();
    }
}
