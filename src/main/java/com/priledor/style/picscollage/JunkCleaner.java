/*
 * Groups listener implementations of the callback interfaces declared by MediaMonitorManager,
 * MemoryCleaner, CleanTaskManager and PathFileCacheScanner. SysCacheCleanRecorder is the only one
 * that changes state: on success it adds the cleaned size to both the running total and the
 * last-clean size in JunkCleanPrefs. The others leave their success, progress, start and finish
 * callbacks empty and write failures to Logger. Failures go at error level for app system cache
 * and app junk cleaning, and at debug level for memory and path file cleaning.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * Has no members but its listener classes, SysCacheCleanRecorder to PathFileCleanFailureLogger,
 * which only log failures.
 */
public final class JunkCleaner {

    /**
     * Listener for system cache cleaning. It ignores start and progress, adds what was deleted to the
     * clean's size on success, and logs a failure at error level.
     */
    static final class SysCacheCleanRecorder implements MediaMonitorManager.SysCacheCleanListener {
        @Override
        public final void onSucceeded(List<HSAppSysCache> allCaches, long totalSize) {
            // Adds to the lifetime total that is kept across cleans.
            JunkCleanPrefs.addTotalCleanedJunkSize(totalSize);
            // Accumulates rather than replaces, e.g. a stored 100 plus a totalSize of 50 stores
            // 150.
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

    /**
     * Observer for app system cache cleaning; start and finish are ignored, and only a failure
     * produces output.
     */
    static final class AppSysCacheCleanFailureLogger implements MediaMonitorManager.AppSysCacheCleanObserver {

        @Override
        public final void onFailed(int cleanedCount, String errorMsg) {
            Logger.error("HSAppSysCache External Clean Failed failCode:" + cleanedCount + " failMsg:" + errorMsg);
        }


        @Override
        public final void onStarted() {
        }

        @Override
        public final void onFinished() {
        }
    }

    /**
     * Callback for memory cleaning that ignores scan results, progress and completion and only
     * logs errors, at debug level.
     */
    static final class MemoryCleanFailureLogger implements MemoryCleaner.CleanCallback {
        @Override
        public final void onScanFinished(List<HSAppMemory> memories, long totalSaved) {
        }

        @Override
        public final void onCleanProgress(int cleanedCount, int totalCount, HSAppMemory appMemory) {
        }

        @Override
        public final void onError(int failCode, String failMsg) {
            Logger.debug("HSAppMemoryManager Clean Failed failCode:" + failCode + " failMsg:" + failMsg);
        }


        @Override
        public final void onCleanFinished() {
        }
    }

    /**
     * Listener for app junk cleaning; the cleaned caches and sizes passed on success are not used
     * or recorded.
     */
    static final class AppJunkCleanFailureLogger implements CleanTaskManager.AppJunkCleanListener {
        @Override
        public final void onSucceeded(List<HSAppJunkCache> cleanedCaches, long totalTrashSize) {
        }

        @Override
        public final void onFailed(int failCode, String failMsg) {
            Logger.error("HSAppJunkCache Clean Failed failCode:" + failCode + " failMsg:" + failMsg);
        }

        @Override
        public final void onStarted() {
        }
    }

    /**
     * Listener for path file cleaning; like the memory callback, it logs failures only at debug
     * level and does not record cleaned sizes.
     */
    static final class PathFileCleanFailureLogger implements PathFileCacheScanner.PathFileCleanListener {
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
}
