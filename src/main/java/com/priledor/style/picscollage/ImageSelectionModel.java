/*
 * Keeps a set of selected images and reports changes to subclasses through abstract callbacks:
 * bulk changes go to onAllSelectionChanged and per-image changes go to onImagesSelectionChanged.
 * Because the store is a HashSet, an image counts once however often it is added, and membership
 * rests on ImageInfo's equals and hashCode. discardImages is the one mutator that notifies no one.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ImageSelectionModel {
    protected final Set<ImageInfo> selectedImages = new HashSet<>();

    /**
     * Notifies with true even when the new list is empty.
     */
    public final void replaceSelection(List<ImageInfo> images) {
        selectedImages.clear();
        selectedImages.addAll(images);
        onAllSelectionChanged(true);
    }

    public final void discardImages(Collection<ImageInfo> images) {
        selectedImages.removeAll(images);
    }

    public final void clearSelection() {
        selectedImages.clear();
        onAllSelectionChanged(false);
    }

    /**
     * Returns true if at least one image was new; the callback then gets the whole given set,
     * including images that were already selected.
     */
    public final boolean addImages(Set<ImageInfo> infoSet) {
        if (selectedImages.addAll(infoSet)) {
            onImagesSelectionChanged(infoSet, true);
            return true;
        }
        return false;
    }

    public final boolean removeImages(Set<ImageInfo> infoSet) {
        if (selectedImages.removeAll(infoSet)) {
            onImagesSelectionChanged(infoSet, false);
            return true;
        }
        return false;
    }

    public final boolean containsAllImages(Collection<?> images) {
        return selectedImages.containsAll(images);
    }

    /**
     * Wraps the image in a one-element set so the bulk add and remove paths can be reused; after
     * the add or remove, the callback runs once more with the image's resulting state, which is
     * also returned.
     */
    public final boolean toggleImage(ImageInfo image) {
        HashSet<ImageInfo> set = new HashSet<>(1);
        set.add(image);

        if (containsImage(image)) {
            if (selectedImages.removeAll(set)) {
                onImagesSelectionChanged(set, false);
            }
        } else {
            addImages(set);
        }
        boolean isSelected = containsImage(image);
        onImagesSelectionChanged(set, isSelected);
        return isSelected;
    }

    public final long getTotalSize() {
        // Accumulated in a long; an empty selection gives 0.
        long size = 0;
        for (ImageInfo image : selectedImages) {
            size += image.imageSize;
        }
        return size;
    }

    public final boolean containsImage(ImageInfo image) {
        return selectedImages.contains(image);
    }

    public final int getSelectedCount() {
        return selectedImages.size();
    }

    public abstract void onImagesSelectionChanged(Set<ImageInfo> images, boolean isAdded);

    public abstract void onAllSelectionChanged(boolean isAdded);

    public abstract void onSelectionAction(PhotoManager.DeleteCallback completion, String verb);
}
