package com.priledor.style.picscollage;

import android.graphics.Bitmap;

/**
 * A memory cache of bitmaps by key (the album pager keeps video thumbnails in one, by path).
 */
public interface ImageCache {

    /** The bitmap kept under key, or null. */
    Bitmap get(String key);

    /** Keeps bitmap under key; returns the one it replaced, or null. */
    Bitmap put(String key, Bitmap bitmap);
}
