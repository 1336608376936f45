package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears how one image load goes. A listener overrides the steps it cares for.
 */
public interface ImageLoadListener2 {
    default void onLoadingStarted(View view) {
    }

    default void onLoadingFailed(String imageUri, View view) {
    }

    default void onLoadingCancelled(View view) {
    }

    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
