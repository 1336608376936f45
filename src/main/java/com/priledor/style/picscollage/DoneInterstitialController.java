/*
 * Contract for preparing, showing, checking and releasing a done-page interstitial, plus recording
 * placement use.
 */
package com.priledor.style.picscollage;

public interface DoneInterstitialController {

    void release();

    boolean hasAd();

    void recordPlacementUse();

    void prepareAd(DoneInterstitialLoadListener listener);

    void displayAd(DoneInterstitialCloseListener listener);
}
