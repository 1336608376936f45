/*
 * Passes a snapshot of the finished and total counts, with the app just handled, to the listener's
 * onProcessUpdate.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

/**
 * Notify the listeners when cleaning progress has updated.
 *
 */
final class ProgressRunnable implements Runnable {
    private final MemoryCleanManager manager;
    /**
     * Captured when the runnable is built, so the listener sees the count at that moment rather
     * than a later value.
     */
    private final int finishedCount;
    private final int totalCount;
    private final HSAppMemory memory;

    ProgressRunnable(MemoryCleanManager manager, int finishedCount, int totalCount, HSAppMemory memory) {
        this.manager = manager;
        this.finishedCount = finishedCount;
        this.totalCount = totalCount;
        this.memory = memory;
    }

    @Override
    public final void run() {
        if (manager.listener != null) {
            try {
                manager.listener.onProcessUpdate(finishedCount, totalCount, memory);
            } catch (Exception e) {
                // A listener that throws is logged and stays attached, unlike on the completion
                // path.
                Logger.debug("libDevice", "exception:" + e.getMessage());
            }
        }
    }
}
