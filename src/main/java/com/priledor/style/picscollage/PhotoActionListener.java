/*
 * Callbacks for a refresh, an action on one image, and an action on a set of images.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.Set;

public interface PhotoActionListener {
    void onRefresh();

    void onImageAction(ImageInfo image, int action, int areaIndex);

    void onImagesAction(Set<ImageInfo> images, String action);
}
