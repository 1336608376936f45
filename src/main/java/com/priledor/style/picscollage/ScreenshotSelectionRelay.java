package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

/**
 * Forwards changes in the screenshot selection to every registered screenshot selection listener.
 */
final class ScreenshotSelectionRelay extends PhotoManager.SelectionRelay {
    final PhotoManager photoManager;

    ScreenshotSelectionRelay(final PhotoManager photoManager) {
        // SelectionRelay is an inner class of PhotoManager, so it needs this enclosing instance.
        photoManager.super();
        this.photoManager = photoManager;
    }

    @Override
    public final void onImagesSelectionChanged(final Set<ImageInfo> selectedImages,
                                               final boolean selected) {
        for (SelectionListener listener : photoManager.screenshotSelectionListeners) {
            listener.onImagesSelectionChanged(selectedImages, selected);
        }
    }

    @Override
    public final void onAllSelectionChanged(final boolean isSelectedAll) {
        for (SelectionListener listener : photoManager.screenshotSelectionListeners) {
            listener.onAllSelectionChanged(isSelectedAll);
        }
    }
}
