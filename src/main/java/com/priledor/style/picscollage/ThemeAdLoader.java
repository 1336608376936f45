/*
 * Loads ads for a theme placement through the interstitial ad code and passes the results or the
 * error to a ThemeAdListener.
 */
package com.priledor.style.picscollage;

import java.util.List;

public final class ThemeAdLoader extends AdLoader2 {

    public interface ThemeAdListener {
        void onError(AdError2 errorResult);

        void onLoaded(List<AdBase> list);
    }

    @Override
    public final AdPlacementController getSource() {
        // The placement controller is looked up once and then kept in source.
        if (this.source == null) {
            this.source = InterstitialAdManager.getInstance().findPlacement(this.context, this.placement);
        }
        return this.source;
    }

    ThemeAdLoader(String str) {
        super(str);
    }

    public final void startLoad(final ThemeAdListener themeAdListener) {
        // A null listener is passed on to the base loader as null; otherwise the raw AdObject
        // results are wrapped into AdBase objects by InterstitialAdManager.wrapAds.
        AdLoader2.AdLoaderListener loadListener = null;
        if (themeAdListener != null) {
            loadListener = new AdLoader2.AdLoaderListener() {
                @Override
                public final void onLoadFailed(AdError2 errorResult) {
                    themeAdListener.onError(errorResult);
                }

                @Override
                public final void onAdsLoaded(List<AdObject> list) {
                    themeAdListener.onLoaded(InterstitialAdManager.wrapAds(list));
                }
            };
        }
        super.startLoad(loadListener);
    }
}
