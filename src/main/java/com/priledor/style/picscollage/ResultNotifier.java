package com.priledor.style.picscollage;

import java.util.List;

/**
 * Posted to a listener's handler so onSucceeded runs on that handler's thread. The apps list is
 * passed on as given.
 */
final class ResultNotifier implements Runnable {
    final UsageTaskRunner runner;
    final AppUsageMonitor2.AppUsageCallback listener;
    final List apps;
    final long totalBytes;

    ResultNotifier(UsageTaskRunner runner, AppUsageMonitor2.AppUsageCallback listener, List apps,
                   long totalBytes) {
        this.runner = runner;
        this.listener = listener;
        this.apps = apps;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onSucceeded(apps, totalBytes);
        }
    }
}
