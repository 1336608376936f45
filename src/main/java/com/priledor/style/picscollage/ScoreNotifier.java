package com.priledor.style.picscollage;

import java.util.List;

/**
 * Posted to each listener's Handler. All listeners receive the same sorted list object.
 */
final class ScoreNotifier implements Runnable {

    final List results;
    final AppUsageScoreManager manager;
    final AppUsageScanner.ScanListener listener;

    ScoreNotifier(AppUsageScoreManager manager, AppUsageScanner.ScanListener listener, List results) {
        this.manager = manager;
        this.listener = listener;
        this.results = results;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onScanResult(results);
        }
    }
}
