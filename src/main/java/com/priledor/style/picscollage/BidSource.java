/*
 * Contract for a bidding ad source: a result callback, a price, and a load that starts after init.
 */
package com.priledor.style.picscollage;

public interface BidSource {
    void setCallback(BidCallback callback);

    double getPrice();

    void startLoadAfterInit();
}
