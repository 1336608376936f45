package com.priledor.style.picscollage;

import android.widget.ImageView;

/**
 * Reads from an ImageView how a decoded image will fill it: CROP for the scale types that cut
 * the image (center, center crop, matrix), FIT_INSIDE for the rest.
 */
public class ExifReader {
    private final ImageView imageView;

    public ExifReader(ImageView imageView) {
        this.imageView = imageView;
    }

    public final int getOrientation() {
        ImageView.ScaleType scaleType = imageView.getScaleType();
        if (scaleType == ImageView.ScaleType.CENTER_CROP || scaleType == ImageView.ScaleType.CENTER
                || scaleType == ImageView.ScaleType.MATRIX) {
            return ExifDefaults.CROP;
        }
        return ExifDefaults.FIT_INSIDE;
    }
}
