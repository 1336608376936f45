package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts a loaded bitmap into an ImageView. A caller can step in when the bitmap arrives
 * (onResourceLoaded) or when it is set (setBitmap).
 */
public class ImageBitmapTarget extends BitmapImageViewTarget {

    public ImageBitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        onResourceLoaded(resource);
    }

    public void onResourceLoaded(Object resource) {
        setBitmap((Bitmap) resource);
    }

    public void setBitmap(Bitmap bitmap) {
        setResource(bitmap);
    }
}
