package com.priledor.style.picscollage;

import android.os.Handler;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Collections;
import java.util.List;

/**
 * Listener for AppUsageInfoLoader. It sums batteryPercent and batteryUsage over the progress steps and delivers the
 * results sorted.
 */
public final class ScoreCallback implements BackgroundTask.Listener {

    float sumInAll;
    float sumInRunning;
    final AppUsageScoreManager manager;

    public ScoreCallback(AppUsageScoreManager manager) {
        this.manager = manager;
        this.sumInAll = 0.0f;
        this.sumInRunning = 0.0f;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSucceeded(Object result) {
        List<HSAppUsageInfo> scanResults = (List<HSAppUsageInfo>) result;
        // Sorts the loader's list in place, descending by batteryUsage, before any listener sees it.
        Collections.sort(scanResults, new ScoreComparator(this));

        // Nothing is delivered if a cancel or failure already cleared running.
        if (manager.running.compareAndSet(true, false)) {
            for (final AppUsageScanner.ScanListener listener : manager.listeners.keySet()) {
                Handler handler = manager.listeners.get(listener);
                if (handler != null) {
                    handler.post(new ScoreNotifier(manager, listener, scanResults));
                }
            }
            manager.reset();
        }

        Logger.debug("libDevice", "sumInAll:" + sumInAll + " sumInRunning:" + sumInRunning);
    }

    @Override
    public void onProgressUpdated(Object progress) {
        ProgressInfo progressInfo = (ProgressInfo) progress;
        HSAppUsageInfo appUsageInfo = progressInfo.info;
        Logger.debug("libDevice", "appUsageInfo:" + appUsageInfo.getAppName() +
                " " + progressInfo.index +
                "/" + progressInfo.total +
                " ScoreInAllApps:" + appUsageInfo.batteryPercent +
                " ScoreInRunningApps:" + appUsageInfo.batteryUsage +
                " SaveMinutes:" + appUsageInfo.estimateRunMinutes());
        // The sums live on this instance and are never reset, so reusing it for a second load adds
        // to the old totals.
        sumInAll += appUsageInfo.batteryPercent;
        sumInRunning += appUsageInfo.batteryUsage;
    }

    @Override
    public void onFailed(int errorCode, Exception exception) {
        manager.notifyFailed(errorCode, exception.getMessage());
    }
}
