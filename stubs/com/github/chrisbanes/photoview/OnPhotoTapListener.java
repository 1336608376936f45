package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView library): a tap on
 * the photo, at x and y given as fractions of its width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
