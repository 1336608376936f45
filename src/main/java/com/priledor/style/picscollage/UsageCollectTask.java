package com.priledor.style.picscollage;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Merges two app lists and starts one ThievesInfoTask per installed app. Success is reported only
 * once every task has answered.
 */
final class UsageCollectTask implements Runnable {

    final HSAppFilter filter;
    final AppUsageMonitor2 monitor;

    UsageCollectTask(AppUsageMonitor2 monitor) {
        this.monitor = monitor;
        this.filter = null;
    }

    @Override
    public final void run() {
        try {
            final AtomicLong totalRunTime = new AtomicLong(0);
            final AtomicInteger finished = new AtomicInteger(0);
            final List<HSAppUsageInfo> collected = new ArrayList<>();

            final List<HSAppUsageInfo> installed = AppInfoProvider.queryInstalledAppInfos(HSAppUsageInfo.class, filter);
            // Each entry from AppListLoader copies three values onto the installed entry with the
            // same package name. Installed entries with no match keep their own values.
            for (HSAppUsageInfo androidUsage : AppListLoader.loadAppInfos(HSAppUsageInfo.class, filter)) {
                for (HSAppUsageInfo installedUsage : installed) {
                    if (TextUtils.equals(installedUsage.getPackageName(), androidUsage.getPackageName())) {
                        installedUsage.foregroundTime = androidUsage.foregroundTime;
                        installedUsage.launchCount = androidUsage.launchCount;
                        installedUsage.isBackground = androidUsage.isBackground;
                    }
                }
            }

            AppUsageHelper.refresh();
            final int total = installed.size();
            // With no installed apps there are no tasks to wait on, so success is reported at once
            // with an empty list and a run time of 0.
            if (total == 0) {
                Logger.debug("libDevice", "appUsageMonitor onSucceeded:" + installed.size());
                if (monitor.running.compareAndSet(true, false)) {
                    for (final AppUsageMonitor2.AppUsageCallback listener : monitor.listeners.keySet()) {
                        Handler handler = monitor.listeners.get(listener);
                        if (handler != null) {
                            handler.post(new CallbackNotifier(monitor, listener, collected, 0L));
                        }
                    }
                    monitor.reset();
                }
                return;
            }

            for (HSAppUsageInfo info : installed) {
                // No more tasks are launched once the run was cancelled or failed. Tasks already
                // started are left to the cancel path.
                if (!monitor.running.get()) {
                    Logger.debug("libDevice", "appUsageMonitor  onCanceled");
                    return;
                }

                ThievesInfoTask appUsageInfoLoader = new ThievesInfoTask(new BackgroundTask.Listener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceeded(Object result) {
                        HSAppUsageInfo appInfo = (HSAppUsageInfo) result;
                        // This is counted even for a null result, or finished would never reach
                        // total.
                        if (appInfo != null) {
                            totalRunTime.addAndGet(appInfo.cpuTime);
                            synchronized (collected) {
                                collected.add(appInfo);
                            }
                        }

                        // Only the callback that brings finished up to total does the final pass
                        // and notifies.
                        if (finished.incrementAndGet() == total) {
                            Logger.debug("libDevice", "appUsageMonitor onSucceeded:" + collected.size());

                            try {
                                SparseIntArray uid = AppUsageHelper.countByUid(collected);
                                for (HSAppUsageInfo appUsageInfo : collected) {
                                    // Each cpuTime is divided by the count returned for its uid, e.g. a
                                    // cpuTime of 600 with a count of 3 becomes 200. totalRunTime was
                                    // summed before this, so it keeps the undivided values.
                                    appUsageInfo.cpuTime = (appUsageInfo.cpuTime /
                                            uid.get(appUsageInfo.getUid()));
                                }
                                // Errors while dividing or saving are swallowed, so listeners are
                                // still notified.
                                UsageDataHelper.getInstance().saveAppUsage(collected);
                            } catch (Exception ignored) {
                            }
                            Logger.debug("libDevice", "insertAppUsageData onSucceeded ------------>");
                            // A cancel or failure that cleared running first suppresses this
                            // success.
                            if (monitor.running.compareAndSet(true, false)) {
                                for (final AppUsageMonitor2.AppUsageCallback listener : monitor.listeners.keySet()) {
                                    Handler handler = monitor.listeners.get(listener);
                                    if (handler != null) {
                                        handler.post(new CallbackNotifier(monitor, listener, collected, totalRunTime.get()));
                                    }
                                }
                                monitor.reset();
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdated(Object progress) {
                    }

                    @Override
                    public void onFailed(int errorCode, Exception exception) {
                        // One failing task fails the whole run.
                        monitor.notifyFailed(errorCode, exception.getMessage());
                    }
                });
                appUsageInfoLoader.execute(new HSAppUsageInfo[]{info});
                monitor.tasks.add(appUsageInfoLoader);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown while setting up the run are reported with code 4.
            monitor.notifyFailed(4, e.getMessage());
            Logger.debug("libDevice", "appUsageMonitor Exception:" + e.getMessage());
        }
    }
}
