package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.List;

/**
 * Listener for system cache cleaning. It ignores start and progress, adds what was deleted to the
 * clean's size on success, and logs a failure at error level.
 */
public final class JunkCleaner$1 implements MediaMonitorManager.SysCacheCleanListener {
    @Override
    public final void onSucceeded(List<HSAppSysCache> allCaches, long totalSize) {
        JunkCleanPrefs.addTotalCleanedJunkSize(totalSize);
        JunkCleanPrefs.setLastCleanJunkSize(JunkCleanPrefs.getLastCleanJunkSize() + totalSize);
    }

    @Override
    public final void onProgress(int cleanedCount, int totalCount, HSAppSysCache appSysCache) {
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFailed(int failCode, String failMsg) {
        Logger.error("HSAppSysCache External Clean Failed failCode:" + failCode + " failMsg:" + failMsg);
    }
}
