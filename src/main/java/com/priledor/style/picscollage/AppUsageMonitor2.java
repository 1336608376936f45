package com.priledor.style.picscollage;

import android.os.Handler;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks one usage scan: the running flag, each listener with the Handler it is called back on,
 * and the tasks that cancel() must stop.
 */
public final class AppUsageMonitor2 {

    public interface AppUsageCallback {
        void onSucceeded(List<HSAppUsageInfo> scanResults, long totalRunTime);
        void onFailed(final int errorCode, final String errorMsg);
    }

    final AtomicBoolean running;
    final Map<AppUsageCallback, Handler> listeners;
    final List<BackgroundTask> tasks;

    public AppUsageMonitor2() {
        this.listeners = new ConcurrentHashMap<>();
        this.tasks = new CopyOnWriteArrayList<>();
        this.running = new AtomicBoolean(false);
    }

    /**
     * Listeners get onFailed(1, "Cancelled") only if a scan was running. The tasks are cancelled
     * and the list emptied either way.
     */
    public final void cancel() {
        notifyFailed(1, "Cancelled");
        for (BackgroundTask task : tasks) {
            if (task != null) {
                try {
                    task.cancel(true);
                } catch (Exception e) {
                    Logger.debug("libDevice", "err:" + e.getMessage());
                }
            }
        }
        tasks.clear();
    }

    final void reset() {
        cancel();
        listeners.clear();
    }

    final void notifyFailed(final int errorCode, final String errorMsg) {
        // The compare-and-set lets the first terminal event win, so each listener gets at most one
        // callback per run. reset() comes back here through cancel(), but running is already false
        // by then, so nothing more is posted.
        if (running.compareAndSet(true, false)) {
            for (final AppUsageCallback listener : listeners.keySet()) {
                final Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(errorCode, errorMsg);
                            }
                        }
                    });
                }
            }
            AppUsageMonitor2.this.reset();
        }
    }
}
