/*
 * Collects app junk caches under one list item. The constructor adds the first cache and records
 * whether its package is installed. addCache appends more caches. Name getters read the first
 * cache, and getSize adds up every cache.
 */
package com.priledor.style.picscollage;

import android.content.pm.PackageManager;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.ArrayList;
import java.util.List;

public final class AppJunkItem extends JunkItem {
    /**
     * Never empty after construction, so the get(0) calls below cannot go out of range.
     */
    public List<HSAppJunkCache> caches = new ArrayList<>();
    public boolean installed = false;

    public AppJunkItem(HSAppJunkCache cache) {
        caches.add(cache);
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // installed keeps its false default.
            installed = AppContext.getContext().getPackageManager().getPackageInfo(getPackageName(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void addCache(HSAppJunkCache cache) {
        caches.add(cache);
    }

    public final String getFirstCacheLabel() {
        return caches.get(0).cacheName;
    }

    @Override
    public final String getPackageName() {
        return caches.get(0).getPackageName();
    }

    @Override
    public final String getAppName() {
        return caches.get(0).getAppName();
    }

    @Override
    public final long getSize() {
        // Adds the sizes of all grouped caches. For example, caches of 10 and 30 give 40.
        long size = 0;
        for (HSAppJunkCache cache : caches) {
            size += cache.getSize();
        }
        return size;
    }

    @Override
    public final String getType() {
        return "APP_JUNK";
    }

}
