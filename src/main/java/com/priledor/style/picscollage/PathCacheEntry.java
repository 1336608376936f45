/*
 * Holds a count, a size and the HSPathFileCache they belong to, all in public mutable fields set
 * by the constructor.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

final public class PathCacheEntry {

    public int count;
    public int size;
    public HSPathFileCache pathCache;

    public PathCacheEntry(int count, int size, HSPathFileCache pathCache) {
        this.count = count;
        this.size = size;
        this.pathCache = pathCache;
    }

}
