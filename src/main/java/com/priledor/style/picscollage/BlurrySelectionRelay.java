/*
 * Relays events from the blurry selection model to each listener in
 * PhotoManager.blurrySelectionListeners. Deleting the selection is inherited from SelectionRelay.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

final class BlurrySelectionRelay extends PhotoManager.SelectionRelay {
    final PhotoManager photoManager;

    BlurrySelectionRelay(final PhotoManager photoManager) {
        // A qualified super call is required because SelectionRelay is an inner class of
        // PhotoManager, so every instance must be bound to an enclosing PhotoManager.
        photoManager.super();
        this.photoManager = photoManager;
    }

    @Override
    public final void onImagesSelectionChanged(final Set<ImageInfo> selectedImages,
                                               final boolean selected) {
        for (SelectionListener listener : photoManager.blurrySelectionListeners) {
            listener.onImagesSelectionChanged(selectedImages, selected);
        }
    }

    @Override
    public final void onAllSelectionChanged(final boolean isSelectedAll) {
        for (SelectionListener listener : photoManager.blurrySelectionListeners) {
            listener.onAllSelectionChanged(isSelectedAll);
        }
    }
}
