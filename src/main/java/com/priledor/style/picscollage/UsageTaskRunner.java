package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of one query run: listeners and the handler each is notified on, tasks to cancel, and a
 * running flag. The flag's true-to-false compareAndSet gives each run exactly one outcome.
 */
public final class UsageTaskRunner {
    final Map<AppUsageMonitor2.AppUsageCallback, Handler> listeners = new
        ConcurrentHashMap<AppUsageMonitor2.AppUsageCallback, Handler>();
    final List<BackgroundTask> tasks = new CopyOnWriteArrayList<BackgroundTask>();

    final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The failure notice goes out only if the run is still marked running. Tasks are cancelled
     * regardless.
     */
    public final void cancelAll() {
        this.notifyFailure(1, "Cancelled");
        for (BackgroundTask task : this.tasks) {
            if (task != null) {
                try {
                    task.cancel(true);
                } catch (Exception eCancel) {
                    Logger.info("libDevice", "err:" + eCancel.getMessage());
                }
            }
        }
        this.tasks.clear();
    }

    final void reset() {
        this.cancelAll();
        this.listeners.clear();
    }

    /**
     * Only the first finisher notifies. reset calls cancelAll, which calls this again, but running
     * is already false, so it returns at once.
     */
    final void notifyFailure(final int code, final String message) {
        if (this.running.compareAndSet(true, false)) {
            for (final AppUsageMonitor2.AppUsageCallback listener : this.listeners.keySet()) {
                final Handler handler = this.listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null) {
                                listener.onFailed(code, message);
                            }
                        }
                    });
                }
            }
            this.reset();
        }
    }
}
