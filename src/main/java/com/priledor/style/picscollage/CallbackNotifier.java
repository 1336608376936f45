package com.priledor.style.picscollage;

import java.util.List;

/**
 * Runs on the listener's Handler. Every listener receives the same list object, which is not
 * copied.
 */
final class CallbackNotifier implements Runnable {

    final List results;
    final long totalRunTime;
    final AppUsageMonitor2 monitor;
    final AppUsageMonitor2.AppUsageCallback listener;

    CallbackNotifier(AppUsageMonitor2 monitor, AppUsageMonitor2.AppUsageCallback listener, List results, long totalRunTime) {
        this.monitor = monitor;
        this.listener = listener;
        this.results = results;
        this.totalRunTime = totalRunTime;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onSucceeded(results, totalRunTime);
        }
    }
}
