package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

/**
 * Forwards changes in the duplicate selection to every registered duplicate selection listener.
 */
final class DuplicateSelectionRelay extends PhotoManager.SelectionRelay {
    final PhotoManager photoManager;

    DuplicateSelectionRelay(final PhotoManager photoManager) {
        // SelectionRelay is an inner class of PhotoManager, so it needs this enclosing instance.
        photoManager.super();
        this.photoManager = photoManager;
    }

    @Override
    public final void onImagesSelectionChanged(final Set<ImageInfo> selectedImages,
                                               final boolean selected) {
        for (SelectionListener listener : photoManager.duplicateSelectionListeners) {
            listener.onImagesSelectionChanged(selectedImages, selected);
        }
    }

    @Override
    public final void onAllSelectionChanged(final boolean isSelectedAll) {
        for (SelectionListener listener : photoManager.duplicateSelectionListeners) {
            listener.onAllSelectionChanged(isSelectedAll);
        }
    }
}
