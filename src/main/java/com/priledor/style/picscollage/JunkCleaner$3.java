package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * Memory clean callback that ignores every event except failure. Failures are logged at debug
 * level, not error level.
 */
public final class JunkCleaner$3 implements MemoryCleaner.CleanCallback {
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
