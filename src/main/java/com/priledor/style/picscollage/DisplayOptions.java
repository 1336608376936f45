package com.priledor.style.picscollage;

import android.graphics.Bitmap;

/**
 * How ImageLoader2 shows one image: what stands in while it loads (a bitmap or a drawable
 * resource), whether it is kept in the memory and disk caches, and how it is decoded for the view.
 * Built once with DisplayOptionsBuilder and shared by every load that uses it.
 */
public final class DisplayOptions {
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final Bitmap loadingImage;
    public final int loadingImageRes;
    public final ImageScaleType scaleType;

    private DisplayOptions(DisplayOptionsBuilder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        loadingImage = builder.loadingImage;
        loadingImageRes = builder.loadingImageRes;
        scaleType = builder.scaleType;
    }

    public static final class DisplayOptionsBuilder {
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        public Bitmap loadingImage;
        public int loadingImageRes;
        public ImageScaleType scaleType = ImageScaleType.DEFAULT;

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
