/*
 * Receives the result of the ad request started in onResume: clears the pending request either way
 * so a later resume can retry, and on success keeps every ad for release and shows the first.
 */
package com.priledor.style.picscollage;

import java.util.List;

final class PhotoLoadCallback implements PlacementRequest.RequestCallback {
    final PhotoCacheActivity activity;

    PhotoLoadCallback(PhotoCacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded(List<NativeAdBase2> newPhotos) {
        activity.pendingLoader = null;
        if (newPhotos != null && !newPhotos.isEmpty()) {
            activity.loadedPhotos.addAll(newPhotos);
            activity.adapter.setAdItem(newPhotos.get(0), activity.loadCallback);
        }
    }

    @Override
    public void onError(AdError2 errorCode) {
        activity.pendingLoader = null;
    }
}
