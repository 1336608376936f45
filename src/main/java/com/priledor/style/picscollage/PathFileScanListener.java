/*
 * Collects path-based cache entries into the ad-junk part of the shared scan state, skipping names
 * on the ad-junk ignore list. Progress updates only add sizes; the ad share of progress jumps to
 * 25 when the scan succeeds or fails.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.List;

final class PathFileScanListener
        implements PathFileCacheScanner.Listener {
    final JunkScanManager manager;
    List<String> ignoredPaths;

    PathFileScanListener(JunkScanManager manager) {
        this.manager = manager;
        ignoredPaths = JunkCleanPrefs.getAdJunkIgnoreList();
    }

    @Override
    public final void onProgressUpdated(int processedCount, HSPathFileCache cache) {

        // Matching uses cache.name, while the state records cache.path for display.
        if (ignoredPaths.contains(cache.name)) {
            return;
        }

        // Zero-size entries are neither stored nor counted.
        if (cache.size > 0) {
            manager.scanState.packageNames.add(cache.path);
            manager.scanState.packageName = cache.path;
            manager.scanState.adJunkSize += cache.size;
            manager.scanResult.pathFileCaches.add(cache);
            manager.notifyIfFinished();
        }

        Logger.debug("Sweeper", "HSPathFileCache Scan onProgressUpdated, processedCount：" + processedCount + ", HSPathFileCache.getPath()：" + cache.path);
    }

    @Override
    public final void onScanSucceeded(List<HSPathFileCache> caches, long totalSize) {

        manager.scanState.adProgress = 25;
        manager.notifyIfFinished();

        Logger.debug("Sweeper", "HSPathFileCache Scan onSucceeded");
    }

    @Override
    public final void onScanFailed(int errorCode, String msg) {
        // Failure also completes the share, so the combined scan does not wait for the timeout.
        manager.scanState.adProgress = 25;
        manager.notifyIfFinished();

        Logger.error("Sweeper", "HSPathFileCache Scan Failed, failCode:" + errorCode + ", failMsg:" + msg);
    }
}
