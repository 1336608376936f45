package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.List;

/**
 * Listener for path file cleaning. Only a failure has any effect, and it is logged at debug level.
 */
public final class JunkCleaner$5 implements PathFileCacheScanner.PathFileCleanListener {
    @Override
    public final void onSucceeded(List<HSPathFileCache> junkCaches, long totalTrashSize) {
    }

    @Override
    public final void onFailed(int failCode, String failMsg) {
        Logger.debug("HSPathFileCache Clean Failed failCode:" + failCode + " failMsg:" + failMsg);
    }

    @Override
    public final void onStarted() {
    }
}
