/*
 * Accepts an image only when its clarity has been set and is below 100.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

public final class PhotoFilter {
    private static final int CLARITY_THRESHOLD = 100;

    public static boolean isEligible(ImageInfo image) {
        return (!image.hasUnsetClarity() && image.clarity < CLARITY_THRESHOLD);
    }
}
