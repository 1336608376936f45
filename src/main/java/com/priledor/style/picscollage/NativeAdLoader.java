/*
 * Loads ads for one placement through AdLoader2. The first getSource call looks up the placement
 * controller from RewardAdManager and keeps it in source for later calls. startLoad adapts the
 * base callback to Listener: errors pass through unchanged, and loaded lists are reduced to their
 * RewardAdBase items.
 */
package com.priledor.style.picscollage;

import java.util.List;

public final class NativeAdLoader extends AdLoader2 {

    NativeAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public final AdPlacementController getSource() {
        // A null lookup result is not kept, so the next call tries the lookup again.
        if (this.source == null) {
            this.source = RewardAdManager.getInstance().getPlacement(this.context, this.placement);
        }
        return source;
    }

    public interface Listener {
        void onLoaded(List<RewardAdBase> ads);

        void onError(AdError2 error);
    }

    public final void startLoad(final Listener listener) {
        this.startLoad(new AdLoaderListener() {
            @Override
            public final void onLoadFailed(AdError2 error) {
                listener.onError(error);
            }

            @Override
            public final void onAdsLoaded(List<AdObject> ads) {
                // Items that are not RewardAdBase are dropped, so onLoaded can receive an empty
                // list.
                listener.onLoaded(RewardAdManager.filterRewardAds(ads));
            }
        });
    }
}
