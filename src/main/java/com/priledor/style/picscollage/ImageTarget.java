package com.priledor.style.picscollage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives an image the loader fetched, for a caller that puts it somewhere other than an
 * ImageView. Override onImageLoaded for the typed image, or onResourceReady for it as an Object.
 */
public abstract class ImageTarget<T> extends SimpleTarget<T> {

    @Override
    public final void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onImageLoaded(resource);
    }

    public void onImageLoaded(T resource) {
        onResourceReady(resource);
    }

    public void onResourceReady(Object resource) {
    }
}
