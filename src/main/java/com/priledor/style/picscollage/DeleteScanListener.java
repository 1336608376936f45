/*
 * Turns the outcome of a system-cache clean into a PhotoManager.DeleteCallback completion.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.HashSet;
import java.util.List;

/**
 * Calls onComplete on both clean success and clean failure, so the caller completes whatever the
 * outcome. A null callback is allowed.
 */
public final class DeleteScanListener implements MediaMonitorManager.SysCacheCleanListener {
    final PhotoManager photoManager;
    final PhotoManager.DeleteCallback callback;

    public DeleteScanListener(final PhotoManager photoManager, final PhotoManager.DeleteCallback callback) {
        this.photoManager = photoManager;
        this.callback = callback;
    }

    /**
     * Start and progress reports are ignored; only the final success or failure matters here.
     */
    @Override
    public final void onStarted() {
    }

    @Override
    public final void onProgress(final int progress, final int max, final HSAppSysCache HSAppSysCache) {
    }

    @Override
    public final void onSucceeded(final List<HSAppSysCache> junks, final long totalSize) {
        final HashSet<HSAppSysCache> caches = new HashSet<>(junks);
        for (Object ignore : photoManager.observers) {
        }

        // The callback runs directly on whichever thread reports the result; nothing here posts to
        // the main handler.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public final void onFailed(final int errCode, final String details) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
