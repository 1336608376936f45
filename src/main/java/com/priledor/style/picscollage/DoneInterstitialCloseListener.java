/*
 * Callback that DoneInterstitialAd invokes when its interstitial closes or cannot be shown.
 */
package com.priledor.style.picscollage;

public interface DoneInterstitialCloseListener {

    void onClosed();

}
