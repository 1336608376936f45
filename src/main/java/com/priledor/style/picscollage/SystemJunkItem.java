/*
 * Wraps an HSAppSysCache as a JunkItem tagged SYSTEM_JUNK. It passes package name, app name and
 * size straight through from the wrapped cache.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

public final class SystemJunkItem extends JunkItem {
    public HSAppSysCache sysCache;

    /**
     * Passing null here makes every getter except getType throw a NullPointerException.
     */
    public SystemJunkItem(HSAppSysCache cache) {
        sysCache = cache;
    }

    @Override
    public final String getPackageName() {
        return sysCache.getPackageName();
    }

    @Override
    public final String getAppName() {
        return sysCache.getAppName();
    }

    @Override
    public final long getSize() {
        return sysCache.getSize();
    }

    @Override
    public final String getType() {
        return "SYSTEM_JUNK";
    }
}
