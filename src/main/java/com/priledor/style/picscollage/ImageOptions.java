package com.priledor.style.picscollage;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options whose setters keep this type, so they chain into a field of this type.
 */
public class ImageOptions extends RequestOptions {

    @NonNull
    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @NonNull
    @Override
    public ImageOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public ImageOptions placeholder(int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public ImageOptions error(int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    @NonNull
    @Override
    public ImageOptions skipMemoryCache(boolean skip) {
        return (ImageOptions) super.skipMemoryCache(skip);
    }

    /**
     * The small copy an image's perceptual hash is taken from, about 256 pixels a side (the hash
     * then scales it down to its own 64 x 64 copy); kept out of the memory cache.
     */
    @NonNull
    public ImageOptions thumbnailOptions() {
        return override(256, 256).skipMemoryCache(true);
    }

    /** What a thumbnail cell shows: the image centre-cropped to fill the cell. */
    @NonNull
    public ImageOptions withDefaults() {
        return centerCrop();
    }
}
