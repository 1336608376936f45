/*
 * Delivers the final onFinished callback, with the cleaned list and total size, on the handler
 * thread. It then clears the manager's listener and handler so no further callbacks reach them.
 */
package com.priledor.style.picscollage;

import java.util.List;

/**
 * Notify the listeners that memory boost has finished.
 *
 */
final class CompleteRunnable implements Runnable {
    private final MemoryCleanManager manager;
    private final List memories;
    private final long size;

    CompleteRunnable(MemoryCleanManager manager, List memories, long size) {
        this.manager = manager;
        this.memories = memories;
        this.size = size;
    }

    @Override
    public final void run() {
        if (manager.listener != null) {
            try {
                manager.listener.onFinished(memories, size);
            } catch (Exception e) {
                Logger.debug("libDevice", "exception:" + e.getMessage());
                // Returning here skips the clearing below, so a listener that throws stays
                // attached along with the handler.
                return;
            }

            manager.listener = null;
            manager.handler = null;
        }
    }
}
