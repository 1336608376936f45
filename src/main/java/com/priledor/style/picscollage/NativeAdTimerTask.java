package com.priledor.style.picscollage;

/**
 * Starts the next bubble pulse of a shown native express ad, unless the ad is gone meanwhile.
 */
final class NativeAdTimerTask implements Runnable {
    private final AdItemWrapper wrapper;

    NativeAdTimerTask(AdItemWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if (!wrapper.released && wrapper.bubbleView != null) {
            wrapper.bubbleView.startAnimation();
        }
    }
}
