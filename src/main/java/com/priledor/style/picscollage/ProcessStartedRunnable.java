/*
 * Posts the onProcessStarted callback to the manager's listener, if any. Unlike completion, a
 * listener that throws is only logged, and it stays attached.
 */
package com.priledor.style.picscollage;

/**
 * Notify the listeners that the process has started.
 *
 */
public final class ProcessStartedRunnable implements Runnable {
    private final MemoryCleanManager manager;

    public ProcessStartedRunnable(MemoryCleanManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.listener != null) {
            try {
                manager.listener.onProcessStarted();
            } catch (Exception e) {
                Logger.debug("libDevice", "exception:" + e.getMessage());
            }
        }
    }
}
