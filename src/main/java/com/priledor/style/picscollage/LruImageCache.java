package com.priledor.style.picscollage;

import android.graphics.Bitmap;

/**
 * An ImageCache holding at most maxBytes of bitmap memory; the least recently used bitmaps go
 * first.
 */
public final class LruImageCache extends LruMemoryCache<String, Bitmap> implements ImageCache {

    public LruImageCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
