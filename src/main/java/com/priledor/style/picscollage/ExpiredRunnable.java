/*
 * Final expiry stage: it sets expired even when no listener is attached, then calls onExpire if
 * one is.
 */
package com.priledor.style.picscollage;

final class ExpiredRunnable implements Runnable {
    private final AdObject ad;

    ExpiredRunnable(AdObject ad) {
        this.ad = ad;
    }

    public void run() {
        this.ad.expired = true;
        if (this.ad.expireListener != null) {
            this.ad.expireListener.onExpire(this.ad);
            AdLog.logDebugWithTag(AdObject.TAG, "onAdExpired");
        }

    }
}
