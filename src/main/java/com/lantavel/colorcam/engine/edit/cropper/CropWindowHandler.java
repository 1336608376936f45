package com.lantavel.colorcam.engine.edit.cropper;

import android.graphics.RectF;

/**
 * Holds the crop window rectangle (in view pixels) and the limits it must keep: the minimum and
 * maximum window size on screen, and the minimum and maximum size of the cropped result in bitmap
 * pixels, turned into view pixels by scaleFactorWidth/Height (bitmap pixels per view pixel).
 */
public final class CropWindowHandler {
    private final RectF edges = new RectF();
    private float minCropWindowWidth;
    private float minCropWindowHeight;
    private float minCropResultWidth;
    private float minCropResultHeight;
    private float maxCropResultWidth;
    private float maxCropResultHeight;
    /** The largest window on screen; no limit until the host sets the view size. */
    public float maxWidth = Float.MAX_VALUE;
    public float maxHeight = Float.MAX_VALUE;
    public float scaleFactorWidth = 1;
    public float scaleFactorHeight = 1;

    /** A copy of the window; changing it leaves the window as it is. */
    public RectF getRect() {
        return new RectF(edges);
    }

    public void setRect(RectF rect) {
        edges.set(rect);
    }

    public float getMinCropWidth() {
        return Math.max(minCropWindowWidth, minCropResultWidth / scaleFactorWidth);
    }

    public float getMinCropHeight() {
        return Math.max(minCropWindowHeight, minCropResultHeight / scaleFactorHeight);
    }

    public float getMaxCropWidth() {
        return Math.min(maxWidth, maxCropResultWidth / scaleFactorWidth);
    }

    public float getMaxCropHeight() {
        return Math.min(maxHeight, maxCropResultHeight / scaleFactorHeight);
    }

    public void setInitialAttributeValues(CropImageOptions options) {
        minCropWindowWidth = options.minCropWindowWidth;
        minCropWindowHeight = options.minCropWindowHeight;
        // maxCropWidth/Height hold the smallest result the crop may give, in bitmap pixels.
        minCropResultWidth = options.maxCropWidth;
        minCropResultHeight = options.maxCropHeight;
        maxCropResultWidth = options.maxOutputWidth;
        maxCropResultHeight = options.maxOutputHeight;
    }
}
