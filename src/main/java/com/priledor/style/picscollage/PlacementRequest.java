/*
 * A request for a named placement that looks up its controller lazily through the native ad
 * manager. It adapts generic loader callbacks into a callback that receives native ads.
 */
package com.priledor.style.picscollage;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PlacementRequest extends AdLoader2 {

    PlacementRequest(String placement) {
        super(placement);
    }

    @Override
    public final AdPlacementController getSource() {
        // Looked up once; later calls reuse the cached source.
        if (source == null) {
            source = NativeAdManager.getInstance().getPlacement(context, placement);
        }
        return source;
    }

    public final void startLoad(final RequestCallback callback) {
        startLoad(new AdLoaderListener() {
            @Override
            public final void onLoadFailed(AdError2 error) {
                callback.onError(error);
            }

            @Override
            public final void onAdsLoaded(List<AdObject> ads) {
                // Only the list returned by filterNativeAds reaches the callback.
                List<NativeAdBase2> adList = NativeAdManager.filterNativeAds(ads);
                callback.onAdsLoaded(adList);
            }
        });
    }

    public interface RequestCallback {
        void onError(AdError2 error);

        void onAdsLoaded(List<NativeAdBase2> ads);
    }
}
