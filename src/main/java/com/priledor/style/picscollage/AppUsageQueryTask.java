package com.priledor.style.picscollage;

import android.os.Handler;
import android.util.SparseIntArray;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on its own thread: reads per-app byte counts, stores them, then reports through the
 * runner's listeners. Each path ends with compareAndSet on running, so after a cancel nothing is
 * reported.
 */
final class AppUsageQueryTask implements Runnable {
    final UsageTaskRunner runner;
    final UsageDataHelper.UsageOptions usageOptions;
    final HSAppFilter appFilter;

    AppUsageQueryTask(UsageTaskRunner runner, UsageDataHelper.UsageOptions usageOptions) {
        this.runner = runner;
        this.appFilter = null;
        this.usageOptions = usageOptions;
    }

    @Override
    public final void run() {
        try {
            final List<HSAppUsageInfo> apps = new ArrayList<HSAppUsageInfo>();
            List<HSAppUsageInfo> allInstalledAppsCache;
            allInstalledAppsCache = AppInfoProvider.queryInstalledAppInfos( HSAppUsageInfo
                .class, appFilter);
            int totalCount = allInstalledAppsCache.size();
            Logger.info("libDevice", "total installed AppCount:" + totalCount);

            // With no installed apps, report success with an empty list and a total of 0.
            if (totalCount == 0) {
                if (this.runner.running.compareAndSet(true, false)) {
                    for (final AppUsageMonitor2.AppUsageCallback listener : this.runner.listeners.keySet()) {
                        Handler handler = this.runner.listeners.get(listener);
                        if (handler != null) {
                            handler.post(new ResultNotifier(this.runner, listener,
                                apps ,0L));
                        }
                    }
                    this.runner.reset();
                }
                return;
            }

            PowerState.initBytes();
            Logger.info("libDevice", "initBytesFromXTguid succeed");
            List<HSAppUsageInfo> usagesForInsert = new ArrayList<HSAppUsageInfo>();
            for (HSAppUsageInfo usage : allInstalledAppsCache) {
                long bytes = PowerState.getBytes(usage.getPackageName());
                // Only apps with a positive byte count are reported, and the count goes into
                // totalUsageTime.
                if (bytes > 0) {
                    usage.totalUsageTime = bytes;
                    // if is not firstTime launch
                    if (!usageOptions.trafficEnabled) {
                        usagesForInsert.add(usage);
                    }
                    apps.add(usage);
                }
            }
            Logger.info("libDevice", "load from XTguid succeed:" + apps.size() + " " +
                "usageExtraInfo.isFirstLaunch:" + usageOptions.trafficEnabled);
    
            if (!usageOptions.trafficEnabled) {
                if (usageOptions.mobileEnabled) {
                    try {
                        UsageDataHelper.getInstance().fillMobileTraffic(usagesForInsert);
                    } catch (Exception e) { /* ignored */ }
                }
            }
            Logger.info("libDevice", "calTrafficData from db succeed:" + usagesForInsert.size());
            long totalBytes = 0;
            // The reported dataSize is this sum over all installed apps, taken before the per-uid
            // division below.
            for (HSAppUsageInfo info : allInstalledAppsCache) {
                totalBytes += info.lastUsedTime;
            }
            Logger.info("libDevice", "App Mobile Usage Monitor onSucceeded:" + apps.size());
            try {
                // SparseIntArray.get returns 0 for a missing uid. The division then throws, and
                // the catch skips saving for the whole batch.
                SparseIntArray uidModuleMap = AppUsageHelper.countByUid(apps);
                for (HSAppUsageInfo app : apps) {
                    app.lastUsedTime /= uidModuleMap.get(app.getUid());
                }
                UsageDataHelper.getInstance().saveMobileUsage(apps, usageOptions);
            } catch (Exception e) { /* ignored */ }
            Logger.info("libDevice", "insert AppMobile UsageMonitor onSucceeded ------------>");

            // If the run was cancelled meanwhile, this fails and no result is posted.
            if (this.runner.running.compareAndSet(true, false)) {
                for (final AppUsageMonitor2.AppUsageCallback listener : this.runner.listeners.keySet()) {
                    Handler handler = this.runner.listeners.get(listener);
                    if (handler != null) {
                        handler.post(new ResultNotifier(this.runner, listener,
                            apps, totalBytes));
                    }
                }
                this.runner.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.runner.notifyFailure(4,
                e.getMessage());
            Logger.info("libDevice", "AppMobile UsageMonitor Exception:" + e.getMessage());
        }
    }
}
