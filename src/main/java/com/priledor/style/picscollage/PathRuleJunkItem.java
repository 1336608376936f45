package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

public final class PathRuleJunkItem extends JunkItem {
    public HSPathFileCache pathCache;

    public PathRuleJunkItem(HSPathFileCache cache) {
        pathCache = cache;
    }

    @Override
    public final String getPackageName() {
        return pathCache.path;
    }

    @Override
    public final String getAppName() {
        // The last "/" segment of pathCache.path becomes the display name, e.g. "x/y/cache" gives
        // "cache". split drops a trailing empty segment, so "x/y/" gives "y".
        String[] split = pathCache.path.split("/");
        return split[split.length - 1];
    }

    @Override
    public final long getSize() {
        return pathCache.size;
    }

    @Override
    public final String getType() {
        return "PATH_RULE_JUNK";
    }
}
