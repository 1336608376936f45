/*
 * First expiry stage: it logs when a listener is attached, then swaps ad.expireTimer for a
 * 10-second timer that runs ExpiredRunnable to finish expiry.
 */
package com.priledor.style.picscollage;

final class ExpireTimerRunnable implements Runnable {
    private final AdObject ad;

    ExpireTimerRunnable(AdObject ad) {
        this.ad = ad;
    }

    public void run() {
        if (this.ad.expireListener != null) {
            AdLog.logDebugWithTag(AdObject.TAG, "onAdWillExpired");
        }

        if (this.ad.expireTimer != null) {
            this.ad.expireTimer.cancel();
        }

        // Storing the new timer in the shared field lets release() cancel this second stage too.
        this.ad.expireTimer = new TimeoutTimer();
        this.ad.expireTimer.start(new ExpiredRunnable(this.ad), 10000L);
    }
}
