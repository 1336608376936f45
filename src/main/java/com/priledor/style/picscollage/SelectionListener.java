/*
 * Callback pair for selection changes: per-image sets with an added or removed flag, and
 * whole-selection changes.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

public interface SelectionListener {
    void onImagesSelectionChanged(Set<ImageInfo> images, boolean isAdded);

    void onAllSelectionChanged(boolean isAdded);
}
