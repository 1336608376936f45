/*
 * Receives the outcome of one bid: a price on success or an AdError2 on failure.
 */
package com.priledor.style.picscollage;

public interface BidCallback {
    void onSuccess(double bidPrice);

    void onFailure(AdError2 error);
}
