package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Has the same lifecycle as AppUsageMonitor2, but for a single AppUsageInfoLoader, and reports
 * through ScanListener.
 */
public final class AppUsageScoreManager {

    public final AtomicBoolean running;
    public AppUsageInfoLoader loadTask;
    public final Map<AppUsageScanner.ScanListener, Handler> listeners;

    public AppUsageScoreManager() {
        this.listeners = new ConcurrentHashMap<>();
        this.running = new AtomicBoolean(false);
    }

    public final void cancel() {
        notifyFailed(1, "Cancelled");
        // loadTask is not cleared here, so a later cancel calls cancel on the same task again.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public final void reset() {
        cancel();
        listeners.clear();
    }

    final void notifyFailed(final int errorCode, final String errorMsg) {
        // The first terminal event wins. The nested reset() finds running false and posts nothing
        // more.
        if (running.compareAndSet(true, false)) {
            for (final AppUsageScanner.ScanListener listener : listeners.keySet()) {
                final Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onScanError(errorCode, errorMsg);
                            }
                        }
                    });
                }
            }
            AppUsageScoreManager.this.reset();
        }
    }
}
