package com.priledor.style.picscollage;

import android.support.v4.util.LruCache;

/**
 * A least-recently-used cache bounded by the sum of sizeOf over its entries.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
