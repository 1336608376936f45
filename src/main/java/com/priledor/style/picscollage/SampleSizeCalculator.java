package com.priledor.style.picscollage;

/**
 * Sample sizes and scales that bring an image's size to a target size, for a view that shows the
 * image fitted inside (ExifDefaults.FIT_INSIDE) or cropped (ExifDefaults.CROP).
 */
public final class SampleSizeCalculator {

    private SampleSizeCalculator() {
    }

    /**
     * Fitting inside takes the larger of the two ratios, cropping the smaller. With powerOf2 the
     * size is halved while both halves stay at or over the target (fit) or either does (crop).
     */
    public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, int scaleType, boolean powerOf2) {
        int srcWidth = srcSize.width;
        int srcHeight = srcSize.height;
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;
        if (targetWidth <= 0 || targetHeight <= 0) {
            return 1;
        }
        int scale = 1;
        if (scaleType == ExifDefaults.CROP) {
            if (powerOf2) {
                while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
                    srcWidth /= 2;
                    srcHeight /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
            }
        } else {
            if (powerOf2) {
                while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
                    srcWidth /= 2;
                    srcHeight /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
            }
        }
        return Math.max(scale, 1);
    }

    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize, int scaleType, boolean powerOf2) {
        return computeSampleSize(srcSize, targetSize, scaleType, powerOf2);
    }

    /**
     * The scale that makes the source fit inside (or cover, for CROP) the target. Without stretch
     * an image already smaller than the target is left at 1.
     */
    public static float computeScale(ImageSize srcSize, ImageSize targetSize, int scaleType, boolean stretch) {
        int srcWidth = srcSize.width;
        int srcHeight = srcSize.height;
        float widthScale = (float) srcWidth / targetSize.width;
        float heightScale = (float) srcHeight / targetSize.height;
        int destWidth;
        int destHeight;
        if ((scaleType == ExifDefaults.FIT_INSIDE && widthScale >= heightScale)
                || (scaleType == ExifDefaults.CROP && widthScale < heightScale)) {
            destWidth = targetSize.width;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetSize.height;
        }
        if ((!stretch && destWidth < srcWidth && destHeight < srcHeight)
                || (stretch && destWidth != srcWidth && destHeight != srcHeight)) {
            return (float) destWidth / srcWidth;
        }
        return 1f;
    }
}
