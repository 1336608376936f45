package com.priledor.style.picscollage;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * How a remote image is shown: caching, decoding scale, the placeholder while it loads and how it
 * is put into the view. Made with BitmapLoadOptionsBuilder.
 */
public final class ImageOptions2 {

    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final ImageScaleType scaleType;
    public final int placeholderResId;
    public final Drawable placeholder;
    public final ImageDisplayer displayer;
    public final BitmapFactory.Options bitmapLoadOptions;
    /** Whether a local photo is turned upright by its EXIF orientation. */
    public final boolean considerExif;

    ImageOptions2(BitmapLoadOptionsBuilder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        scaleType = builder.scaleType == null ? ImageScaleType.DEFAULT : builder.scaleType;
        placeholderResId = builder.placeholderResId;
        placeholder = builder.placeholder;
        displayer = builder.displayer == null ? new ImageDisplayer() : builder.displayer;
        bitmapLoadOptions = builder.bitmapLoadOptions == null ? new BitmapFactory.Options() : builder.bitmapLoadOptions;
        considerExif = builder.considerExif;
    }

    /** The placeholder to show while loading: the drawable if set, else the resource, else none. */
    public Drawable getPlaceholder(android.content.res.Resources resources) {
        if (placeholder != null) {
            return placeholder;
        }
        return placeholderResId != 0 ? resources.getDrawable(placeholderResId) : null;
    }

    public static final class BitmapLoadOptionsBuilder {
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        public ImageScaleType scaleType;
        public int placeholderResId;
        public Drawable placeholder;
        public ImageDisplayer displayer;
        public BitmapFactory.Options bitmapLoadOptions;
        public boolean considerExif;

        public ImageOptions2 build() {
            return new ImageOptions2(this);
        }
    }
}
