package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Lists the apps to scan and starts one MemoryUsageTask per app on the service thread pool.
 * Results are gathered by MemoryScanCallback.
 */
public final class AppMemoryScanner$1 implements Runnable {
    final boolean excludeSystem;
    final AppMemoryScanner scanner;
    final HSAppFilter filter;

    public AppMemoryScanner$1(AppMemoryScanner scanner, HSAppFilter filter, boolean excludeSystem) {
        this.scanner = scanner;
        this.filter = filter;
        this.excludeSystem = excludeSystem;
    }

    @Override
    public final void run() {
        try {
            AtomicLong totalSize = new AtomicLong(0);
            AtomicInteger finished = new AtomicInteger(0);
            List results = new ArrayList();
            // A null filter means a default HSAppFilter. The return value of excludeSystemApps is
            // kept, not the original filter.
            HSAppFilter innerFilter = this.filter == null ? new HSAppFilter() : this.filter;
            if (this.excludeSystem) {
                innerFilter = innerFilter.excludeSystemApps();
            }
            List apps = RunningApps.keepRunning(AppInfoProvider.queryInstalledAppInfos(HSAppMemory.class, innerFilter));
            Logger.debug("libDevice", "MemoryScan getAppRunningInfoList:" + apps.size());
            int total = apps.size();
            // With no apps, no task would ever finish, so completion is posted here with an empty
            // list and size 0.
            if (total == 0) {
                this.scanner.handler.post(new CompletionNotifier(this.scanner, results, 0));
                DeviceUtils.triggerGc();
                Logger.debug("libDevice", "MemoryScan onSucceeded:" + results.size());
                return;
            }

            Iterator it = apps.iterator();
            while (it.hasNext()) {
                // Checked before each app so a cancel stops further scheduling. Tasks already
                // started keep running until they are cancelled.
                if (!scanner.running.get()) {
                    Logger.debug("libDevice", "MemoryScan  onCanceled");
                    return;
                }
                MemoryUsageTask task = new MemoryUsageTask(new MemoryScanCallback(this, finished, totalSize, results, total));
                task.executeOnExecutor(MemoryServiceImpl.getInstance().threadPool, new HSAppMemory[]{(HSAppMemory) it.next()});
                scanner.tasks.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the scan as FAIL_EXCEPTION, reported as 4. When
            // Logger.isDebuggable(), it is rethrown after the report.
            this.scanner.broadcastStatus(BackgroundTask.FAIL_EXCEPTION, e.getMessage());
            Logger.debug("libDevice", "MemoryScan Exception:" + e.getMessage());
            if (Logger.isDebuggable()) {
                throw e;
            }
        }
        return;
    }
}
