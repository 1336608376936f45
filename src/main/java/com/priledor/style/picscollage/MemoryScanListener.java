/*
 * Feeds memory-scan callbacks into the shared JunkScanManager state. The scanned count becomes the
 * memory share of progress, and every app with a non-zero size is added to the memory totals and
 * the result list.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

final class MemoryScanListener
        implements MemoryCleaner.CleanCallback {
    final JunkScanManager manager;

    MemoryScanListener(JunkScanManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCleanFinished() {
        Logger.debug("Sweeper", "HSAppMemory Scan onStarted");
    }

    @Override
    public final void onCleanProgress(int scannedCount, int totalCount, HSAppMemory appMemory) {
        // Scales the fraction done to the range 0–25. For example, 3 of 12 gives 0.25 × 25 = 6.25,
        // which truncates to 6, and the last item gives exactly 25.
        manager.scanState.memoryProgress = (int) (((float) scannedCount / totalCount) * 25);
        if (appMemory.getSize() > 0) {
            manager.scanState.packageNames.add(appMemory.getPackageName());
            manager.scanState.packageName = appMemory.getPackageName();
            manager.scanState.memoryJunkSize += appMemory.getSize();
            manager.scanResult.appMemories.add(appMemory);
        }

        manager.notifyIfFinished();

        Logger.debug("Sweeper", "HSAppMemory Scan onProgressUpdated, processedCount：" + scannedCount + ", total：" + totalCount + ", HSAppMemory.getPackageName()：" + appMemory.getPackageName());
    }

    @Override
    public final void onScanFinished(List<HSAppMemory> appMemories, long totalSize) {
        // Skips the notify when the progress callbacks have already reached the full 25.
        if (manager.scanState.memoryProgress != 25) {
            manager.scanState.memoryProgress = 25;
            manager.notifyIfFinished();
        }

        Logger.debug("Sweeper", "HSAppMemory Scan onSucceeded");
    }

    @Override
    public final void onError(int errorCode, String msg) {
        // An error still grants the full share, so the overall scan can complete.
        manager.scanState.memoryProgress = 25;
        manager.notifyIfFinished();

        Logger.error("Sweeper", "HSAppMemory Scan Failed, failCode:" + errorCode + ", failMsg:" + msg);
    }
}
