/*
 * Turns the system-cache scan into system-junk totals for JunkScanManager. Per-item callbacks only
 * record package names for display. Sizes are counted once the whole list arrives, after dropping
 * ignored packages and entries of 13 × 1024 or less, and counting stops at a cap. Finishing or
 * failing sets the system share of progress to 25.
 */
package com.priledor.style.picscollage;

import android.os.Build;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.List;

final class SysCacheScanListener
        implements MediaMonitorManager.AppSysCacheCleanListener {
    private int maxCount;
    final JunkScanManager manager;
    private List<String> ignoredPackages;

    SysCacheScanListener(JunkScanManager manager) {
        this.manager = manager;
        // From Android M onward at most 15 entries are kept; earlier versions have no practical
        // cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            maxCount = 15;
        } else {
            maxCount = Integer.MAX_VALUE;
        }
        ignoredPackages = JunkCleanPrefs.getSystemJunkIgnoreList();
    }

    @Override
    public final void onCacheScanStart() {
        Logger.debug("Sweeper", "HSAppSysCache Scan onStarted");
    }

    @Override
    public final void onCacheItemScanned(int scannedCount, int totalCount, HSAppSysCache appSysCache) {
        Logger.debug("Sweeper", "HSAppSysCache Scan onProgressUpdated, processedCount：" + scannedCount + ", total：" + totalCount + ", HSAppSysCache.getPackageName()：" + appSysCache.getPackageName());

        manager.scanState.packageNames.add(appSysCache.getPackageName());
        manager.scanState.packageName = appSysCache.getPackageName();
    }

    @Override
    public final void onCacheScanFinished(List<HSAppSysCache> appSysCaches, long totalSize) {

        for (HSAppSysCache appSysCache : appSysCaches) {
            if (ignoredPackages.contains(appSysCache.getPackageName())) {
                continue;
            }

            final long size = appSysCache.getSize();
            // 13 × 1024 = 13312; an entry of exactly that size is skipped.
            if (size > 13 * 1024) {
                // The cap counts entries already in scanResult. For example, with 20 qualifying
                // entries on API 23, the first 15 are added and the loop breaks at the 16th.
                if (manager.scanResult.appSysCaches.size() >= maxCount) {
                    break;
                }
                manager.scanState.systemJunkSize += size;
                manager.scanResult.appSysCaches.add(appSysCache);
            }
        }

        manager.scanState.systemProgress = 25;
        manager.notifyIfFinished();

        Logger.debug("Sweeper", "HSAppSysCache Scan onSucceeded");
    }

    @Override
    public final void onCacheScanError(int errorCode, String msg) {
        manager.scanState.systemProgress = 25;
        manager.notifyIfFinished();

        Logger.error("Sweeper", "HSAppSysCache Scan Failed, failCode:" + errorCode + ", failMsg:" + msg);
    }
}
