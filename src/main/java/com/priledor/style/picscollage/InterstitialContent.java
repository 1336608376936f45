/*
 * Contract for a done-page interstitial: load reports success through ResultCallback, then show,
 * then release.
 */
package com.priledor.style.picscollage;

/**
 * A representation on DonePage interstitial content
 *
 */
public interface InterstitialContent extends ContentCreator {
    
    void load(ResultCallback callback);
    
    void show();
    
    void release();
    
    public interface ResultCallback {
        public void onResult(boolean result);
    }
}
