/*
 * Receives whether DoneInterstitialAd's preparation ended with an ad in hand.
 */
package com.priledor.style.picscollage;

public interface DoneInterstitialLoadListener {

    void onLoadResult(boolean loaded);

}
