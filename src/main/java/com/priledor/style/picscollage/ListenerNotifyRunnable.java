/*
 * Timeout callback run by the timer that setTimeoutListener arms. It reads the listener when it
 * fires, so setTimeoutListener(null) or release() beforehand suppresses the callback.
 */
package com.priledor.style.picscollage;

final class ListenerNotifyRunnable implements Runnable {
    private final AdObject ad;

    ListenerNotifyRunnable(AdObject ad) {
        this.ad = ad;
    }

    public void run() {
        if (this.ad.timeoutListener != null) {
            this.ad.timeoutListener.onTimeout(this.ad);
        }

    }
}
