/*
 * Filters app cache entries reported by the app-junk scan and adds the remaining ones to the
 * shared JunkScanManager scanState and scanResult. Each non-empty entry is counted in appJunkSize
 * and also goes into either cacheJunkSize or residualJunkSize, chosen by its installed flag.
 * Success and failure both set appJunkProgress to its full share of 25. Every change goes through
 * notifyIfFinished, which either schedules a progress tick or delivers the final result.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.List;
import java.util.Set;

final class AppJunkScanListener
        implements CleanTaskManager.AppJunkListener {
    final JunkScanManager manager;
    private List<IgnoreRule> ignoreRules;
    private Set<String> systemPackages;

    AppJunkScanListener(JunkScanManager manager) {
        this.manager = manager;
        // Both lists are read once, here, so preference edits made during a scan only take effect
        // for the next listener instance.
        ignoreRules = JunkCleanPrefs.getCacheJunkIgnoreApps();
        systemPackages = JunkCleanPrefs.getResidualJunkIgnorePackages();
    }


    @Override
    public final void onProgressUpdated(int progress, HSAppJunkCache appJunkCache) {
        if (systemPackages.contains(appJunkCache.getPackageName())) {
            return;
        }

        // An entry is skipped only when a rule has the same package and its items include this
        // cacheName. getItems returns a fresh copy on every call.
        for (IgnoreRule ignoreRule : ignoreRules) {
            if (TextUtils.equals(ignoreRule.getPackageName(), appJunkCache.getPackageName())) {
                if (ignoreRule.getItems().contains(appJunkCache.cacheName)) {
                    return;
                }
            }
        }

        if (appJunkCache.getSize() > 0) {
            manager.scanState.packageNames.add(appJunkCache.getPackageName());
            manager.scanState.packageName = appJunkCache.getPackageName();
            manager.scanState.appJunkSize += appJunkCache.getSize();
            manager.scanResult.appJunkCaches.add(appJunkCache);
            manager.notifyIfFinished();

            if (appJunkCache.installed) {
                manager.scanState.cacheJunkSize += appJunkCache.getSize();
            } else {
                manager.scanState.residualJunkSize += appJunkCache.getSize();
            }
        }

        Logger.debug("Sweeper", "HSAppJunkCache Scan onProgressUpdated, processedCount：" + progress + ", HSAppJunkCache.getPackageName()：" + appJunkCache.getPackageName());
    }

    @Override
    public final void onScanSucceeded(List<HSAppJunkCache> appJunkList, long totalSize) {
        manager.scanState.appJunkProgress = 25;
        manager.notifyIfFinished();

        Logger.debug("Sweeper", "HSAppJunkCache Scan onSucceeded");
    }

    @Override
    public final void onScanFailed(int errorCode, String msg) {
        manager.scanState.appJunkProgress = 25;
        manager.notifyIfFinished();

        Logger.error("Sweeper", "HSAppJunkCache Scan Failed, failCode:" + errorCode + ", failMsg:" + msg);
    }
}
