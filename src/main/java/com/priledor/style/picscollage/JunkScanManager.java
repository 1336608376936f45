/*
 * Runs one combined junk scan across four scanners and passes its progress and result to
 * ScanListeners. addListener returns a still-valid cached result, joins a running scan, or starts
 * a new one by registering the scanner listeners. Each scanner listener writes into the shared
 * scanState and scanResult and then calls notifyIfFinished. Each scanner owns a 25-point share of
 * progress, and the scan is complete when the shares sum to exactly 100. Until then a handler tick
 * every two seconds pushes a smoothed snapshot to listeners, and a 60-second timeout forces
 * completion with what was gathered.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class JunkScanManager {

    private static volatile JunkScanManager sInstance;

    public static JunkScanManager getInstance() {
        if (sInstance == null) {
            synchronized (JunkScanManager.class) {
                if (sInstance == null) {
                    sInstance = new JunkScanManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Running totals written by the scanner listeners; each of the four progress fields ranges
     * from 0 to 25.
     */
    public static final class ScanState {
        public long systemJunkSize;
        public long memoryJunkSize;
        public long residualJunkSize;
        public long cacheJunkSize;
        public long appJunkSize;
        public long adJunkSize;
        public int appJunkProgress;
        public int systemProgress;
        public int memoryProgress;
        public int adProgress;
        public String packageName = "";
        List<String> packageNames = new ArrayList<>();

        public final long getTotalSize() {
            // residualJunkSize and cacheJunkSize are left out because they are parts of
            // appJunkSize, not extra amounts.
            return systemJunkSize + memoryJunkSize + appJunkSize + adJunkSize;
        }

        public final int getTotalProgress() {
            return systemProgress + memoryProgress + appJunkProgress + adProgress;
        }

        public final boolean isComplete() {
            // Since each share is at most 25, reaching exactly 100 needs all four scanners to have
            // set theirs to 25.
            return getTotalProgress() == 100;
        }

        @Override
        public final String toString() {
            return "current packageName:" + packageName +
                    ", systemJunkSize:" + systemJunkSize +
                    ", memoryJunkSize:" + memoryJunkSize +
                    ", appJunkSize:" + appJunkSize +
                    ", adJunkSize:" + adJunkSize +
                    ", systemProgress:" + systemProgress +
                    ", memoryProgress:" + memoryProgress +
                    ", appJunkProgress:" + appJunkProgress +
                    ", adProgress:" + adProgress;
        }
    }

    public interface ScanListener {
        void onStateChanged(ScanState state);

        void onResultChanged(JunkCacheState result);
    }

    ScanState scanState;
    public JunkCacheState scanResult;
    public boolean scanning;
    public List<ScanListener> listeners;
    public CleanTaskManager.AppJunkListener appJunkListener;
    public PathFileCacheScanner.Listener pathFileListener;
    public MediaMonitorManager.AppSysCacheCleanListener sysCacheListener;
    public MemoryCleaner.CleanCallback memoryListener;
    /**
     * Fraction from 0 to 1 by which displayed values are scaled; it is reset to 0 when a scan
     * starts.
     */
    private float smoothedProgress;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    if (!scanning) {
                        return;
                    }

                    // Move the displayed progress halfway towards the real progress on each tick
                    float newProgress = (float) scanState.getTotalProgress() / 100f;
                    // Example: with real progress 50 the value goes 0, 0.25, 0.375, 0.4375 on
                    // successive ticks, approaching 0.5 from below.
                    smoothedProgress = smoothedProgress + (newProgress - smoothedProgress) / 2;

                    ScanState smoothedState = snapshotState();
                    for (ScanListener listener : listeners) {
                        listener.onStateChanged(smoothedState);
                    }

                    // The tick reschedules itself every 2000 ms while scanning; notifyIfFinished
                    // cancels it on completion.
                    sendEmptyMessageDelayed(100, 2000);
                    break;
                }

                case 101: {
                    // Scan timed out: stop all scanners and deliver what was found so far
                    if (!scanning) {
                        return;
                    }

                    // Cleared first so that late scanner callbacks reaching notifyIfFinished
                    // return immediately.
                    scanning = false;

                    MediaMonitorManager.MediaMonitor.getInstance().removeListener(sysCacheListener);
                    CleanTaskManager.Manager.getInstance().removeListener(appJunkListener);
                    PathFileCacheScanner.Manager.getInstance().removeListener(pathFileListener);
                    MemoryCleaner.InstanceHolder.getInstance().removeScanListener(memoryListener);

                    memoryListener = null;
                    sysCacheListener = null;
                    appJunkListener = null;
                    pathFileListener = null;

                    // All shares are forced to 25 so the delivered state reads as complete.
                    scanState.memoryProgress = 25;
                    scanState.systemProgress = 25;
                    scanState.appJunkProgress = 25;
                    scanState.adProgress = 25;
                    scanResult.setResult(scanState);
                    for (ScanListener listener : listeners) {
                        listener.onResultChanged(scanResult);
                    }
                    // Listeners get one result per scan and are then dropped; later callers must
                    // add themselves again.
                    listeners.clear();
                    break;
                }

                default:
                    break;
            }
        }
    };

    private JunkScanManager() {
        listeners = new ArrayList<>();
        scanResult = new JunkCacheState();

        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public final void onChange(boolean selfChange) {
                // Any change to the four ignore-list keys discards the cached result that was
                // built with the old exclusions.
                scanResult.clear();
            }
        };
        JunkCleanPrefs.registerObserver(observer, "PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK");
        JunkCleanPrefs.registerObserver(observer, "PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK");
        JunkCleanPrefs.registerObserver(observer, "PREF_KYE_JUNK_IGNORE_LIST_CACHE_JUNK");
        JunkCleanPrefs.registerObserver(observer, "PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK");
    }

    /**
     * Builds a copy whose sizes and progress values are scaled by smoothedProgress, so the display
     * ramps up gradually. For example, appJunkSize 1000 with smoothedProgress 0.375 is shown as
     * 375. The packageNames list is shared with the live state rather than copied.
     */
    private ScanState snapshotState() {
        ScanState snapshot = new ScanState();
        snapshot.packageNames = scanState.packageNames;
        snapshot.packageName = scanState.packageName;
        snapshot.systemJunkSize = (long) (scanState.systemJunkSize * smoothedProgress);
        snapshot.memoryJunkSize = (long) (scanState.memoryJunkSize * smoothedProgress);
        snapshot.residualJunkSize = (long) (scanState.residualJunkSize * smoothedProgress);
        snapshot.cacheJunkSize = (long) (scanState.cacheJunkSize * smoothedProgress);
        snapshot.appJunkSize = (long) (scanState.appJunkSize * smoothedProgress);
        snapshot.adJunkSize = (long) (scanState.adJunkSize * smoothedProgress);
        snapshot.appJunkProgress = (int) (scanState.appJunkProgress * smoothedProgress);
        snapshot.systemProgress = (int) (scanState.systemProgress * smoothedProgress);
        snapshot.memoryProgress = (int) (scanState.memoryProgress * smoothedProgress);
        snapshot.adProgress = (int) (scanState.adProgress * smoothedProgress);
        return snapshot;
    }

    final void notifyIfFinished() {
        if (!scanning) {
            return;
        }

        if (scanState.isComplete()) {
            // Removes both the pending tick and the 60-second timeout before the result is
            // delivered.
            handler.removeCallbacksAndMessages(null);
            scanning = false;
            scanResult.setResult(scanState);
            for (ScanListener listener : listeners) {
                listener.onResultChanged(scanResult);
            }
            listeners.clear();

            memoryListener = null;
            sysCacheListener = null;
            appJunkListener = null;
            pathFileListener = null;

        } else if (!handler.hasMessages(100)) {
            handler.sendEmptyMessage(100);
        }
    }

    public final void addListener(ScanListener listener) {
        // A valid cached result is handed over at once, and the listener is not registered.
        if (scanResult.isValid()) {
            listener.onResultChanged(scanResult);
            return;
        }

        listeners.add(listener);
        // A late joiner gets the current smoothed snapshot and then shares the remaining ticks and
        // the final result.
        if (scanning) {
            listener.onStateChanged(snapshotState());
            return;
        }


        scanning = true;
        smoothedProgress = 0;
        scanState = new ScanState();
        scanResult.clear();

        JunkServiceClient.send(new CommonFileScanListener(this));
        MediaMonitorManager.MediaMonitor.getInstance().addListener(sysCacheListener = new SysCacheScanListener(this));

        // When memory cleaning is not due, the memory share is granted immediately instead of
        // running that scanner.
        if (JunkCleanPrefs.isMemoryCleanExpired()) {
            MemoryCleaner.InstanceHolder.getInstance().setAppFilter(AppFilters.buildBoostFilter(false));
            MemoryCleaner.InstanceHolder.getInstance().startScanInner(true, memoryListener = new MemoryScanListener(this));
        } else {
            scanState.memoryProgress = 25;
            notifyIfFinished();
        }

        CleanTaskManager.Manager.getInstance().addListener(appJunkListener = new AppJunkScanListener(this));

        PathFileCacheScanner.Manager.getInstance().addListener(pathFileListener = new PathFileScanListener(this));

        // If the shares have not reached 100 within 60 s, message 101 delivers the partial result.
        handler.sendEmptyMessageDelayed(101, 60000);
    }

}
