package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;

/**
 * Entry point for app usage: starts the periodic usage monitor, and scans the installed apps with
 * their usage scores, reporting to the listener on the thread that started the scan (or the main
 * thread). One scan runs at a time: a scan asked for while one runs joins its listeners.
 */
public final class AppUsageScanner {

    public interface ScanListener {
        void onScanResult(List<HSAppUsageInfo> scanResults);

        default void onScanError(int errorCode, String errorMsg) {
        }
    }

    public static final class ScannerHolder {
        private static final AppUsageScanner INSTANCE = new AppUsageScanner();

        public static AppUsageScanner getInstance() {
            return INSTANCE;
        }
    }

    private HSAppFilter appFilter;
    private AppUsageScoreManager scoreManager;

    private AppUsageScanner() {
    }

    public static AppUsageScanner getInstance() {
        return ScannerHolder.getInstance();
    }

    /**
     * Turns usage collection on, now and at later starts.
     */
    public final void startAppMonitor() {
        AppUsageMonitor.setEnabled(true);
        AppUsageMonitor.SingletonHolder.getInstance().start();
    }

    /**
     * The apps the next scans take; null takes the default filter.
     */
    public final synchronized void setAppFilter(HSAppFilter filter) {
        this.appFilter = filter;
    }

    public final synchronized void startScan(ScanListener listener) {
        if (scoreManager == null) {
            scoreManager = new AppUsageScoreManager();
        }
        AppUsageScoreManager manager = scoreManager;
        if (listener != null) {
            Looper looper = Looper.myLooper();
            manager.listeners.put(listener, new Handler(looper != null ? looper : Looper.getMainLooper()));
        }
        if (manager.running.compareAndSet(false, true)) {
            AppUsageInfoLoader loader = new AppUsageInfoLoader(new ScoreCallback(manager));
            manager.loadTask = loader;
            loader.execute(appFilter);
        }
    }

    /**
     * Ends the running scan; its listeners hear onScanError(1, "Cancelled").
     */
    public final synchronized void stopScan() {
        if (scoreManager != null) {
            scoreManager.reset();
        }
    }
}
