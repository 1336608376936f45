/*
 * Runs one memory scan of the running installed apps and reports it to registered listeners.
 * ScanLauncher queries the apps, starts one MemoryUsageTask per app on the service thread pool and
 * records each in tasks; MemoryScanCallback counts the results and posts progress and completion
 * notifiers to handler. The running flag is shared by all of them: whichever of CompletionNotifier
 * or broadcastStatus first flips it from true to false reports the end and calls release, so
 * listeners get one onFinished or one onError per scan.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.RemoteCallbackList;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class AppMemoryScanner {
    /**
     * Holds each MemoryUsageTask started by ScanLauncher so cancelTasks can cancel it; cancelTasks
     * empties it.
     */
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * True while a scan is in progress; CompletionNotifier and broadcastStatus clear it with
     * compareAndSet, and ProgressNotifier, CancelNotifier and ScanLauncher's loop stop acting once
     * it is false.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Every report and notifier is posted here; it is not assigned in this class, so it must be
     * set before a scan starts.
     */
    public Handler handler;
    RemoteCallbackList<AppMemoryProcessListener> callbacks = new RemoteCallbackList<>();

    /**
     * Each task.cancel reports FAIL_CANCEL to its MemoryScanCallback, which calls broadcastStatus
     * again; those repeat posts find running already false and do nothing. In debuggable builds a
     * rethrow ends the loop before the remaining tasks and the clear.
     */
    public final void cancelTasks() {
        broadcastStatus(BackgroundTask.FAIL_CANCEL, "Canceled");
        // tasks is a CopyOnWriteArrayList, so this loop walks a snapshot even while ScanLauncher
        // keeps adding tasks.
        for (BackgroundTask task : tasks) {
            if (task != null) {
                try {
                    task.cancel(true);
                } catch (Exception e) {
                    Logger.debug("libDevice", "err:" + e.getMessage());
                    if (Logger.isDebuggable()) {
                        throw e;
                    }
                }
            }
        }
        tasks.clear();
    }

    /**
     * Null listeners are ignored; once release has killed the list, registering adds nothing.
     */
    public final void registerListener(AppMemoryProcessListener listener) {
        if (listener == null) {
            return;
        }
        // the cookie is the handler the listener is called back on
        callbacks.register(listener, DeviceUtils.orMainLooperHandler(null));
    }

    /**
     * Only the first posted call that still finds running true reports; later calls do nothing.
     * Example: FAIL_REJECTED_EXECUTION (3) and FAIL_EXCEPTION (4) both reach listeners as 4,
     * FAIL_CANCEL as 1, and any other code, such as FAIL_UNKNOWN, as 0.
     */
    final void broadcastStatus(final int code, final String message) {
        handler.post(new Runnable() {
            @Override public final void run() {
                if (AppMemoryScanner.this.running.compareAndSet(true, false)) {
                    // map task failure codes to the codes reported to listeners
                    int errno = 0;
                    switch (code) {
                        case BackgroundTask.FAIL_CANCEL:
                            errno = 1;
                            break;
                        case BackgroundTask.FAIL_IS_RUNNING:
                            errno = 2;
                            break;
                        case BackgroundTask.FAIL_REJECTED_EXECUTION:
                            errno = 4;
                            break;
                        case BackgroundTask.FAIL_EXCEPTION:
                            errno = 4;
                            break;
                    }
                    int i = 0;
                    final int N = AppMemoryScanner.this.callbacks.beginBroadcast();
                    while (i < N) {
                        // Each listener is called on the handler stored as its cookie; a listener
                        // with a null cookie is skipped.
                        Handler h = (Handler) AppMemoryScanner.this.callbacks.getBroadcastCookie(i);
                        if (h != null) {
                            final AppMemoryProcessListener listener = AppMemoryScanner.this.callbacks.getBroadcastItem(i);
                            // Copied into a final local so the inner Runnable can capture it.
                            final int reportedErrno = errno;
                            h.post(new Runnable() {
                                @Override public final void run() {
                                    if (listener != null) {
                                        try {
                                            listener.onError(reportedErrno, message);
                                        } catch (Exception e) {
                                            Logger.debug("libDevice", "exception:" + e.getMessage());
                                        }
                                    }
                                }
                            });
                        }
                        i++;
                    }
                    // finishBroadcast has to close the broadcast before release kills the list.
                    AppMemoryScanner.this.callbacks.finishBroadcast();
                    AppMemoryScanner.this.release();
                }
            }
        });
        DeviceUtils.triggerGc();
    }

    /**
     * cancelTasks also posts a cancel report, but by the time release runs from a report, running
     * is already false, so that post does nothing.
     */
    public final void release() {
        cancelTasks();
        this.callbacks.kill();
    }

    /**
     * Launches a scan: builds the filter, keeps only the running apps, and starts one task per
     * app, handing every task's callback the same counter, size total and result list.
     */
    static final class ScanLauncher implements Runnable {
        final boolean excludeSystem;
        final AppMemoryScanner scanner;
        final HSAppFilter filter;

        public ScanLauncher(AppMemoryScanner scanner, HSAppFilter filter, boolean excludeSystem) {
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
                // A null filter means a default HSAppFilter; excludeSystem narrows it further.
                HSAppFilter innerFilter = this.filter == null ? new HSAppFilter() : this.filter;
                if (this.excludeSystem) {
                    innerFilter = innerFilter.excludeSystemApps();
                }
                List apps = RunningApps.keepRunning(AppInfoProvider.queryInstalledAppInfos(HSAppMemory.class, innerFilter));
                Logger.debug("libDevice", "MemoryScan getAppRunningInfoList:" + apps.size());
                int total = apps.size();
                // With no running apps, completion is posted at once with an empty list and size
                // 0, so listeners still get onFinished.
                if (total == 0) {
                    this.scanner.handler.post(new CompletionNotifier(this.scanner, results, 0));
                    DeviceUtils.triggerGc();
                    Logger.debug("libDevice", "MemoryScan onSucceeded:" + results.size());
                    return;
                }

                Iterator it = apps.iterator();
                while (it.hasNext()) {
                    // Stops starting tasks once the scan has ended, for example after a failure or
                    // cancel.
                    if (!scanner.running.get()) {
                        Logger.debug("libDevice", "MemoryScan  onCanceled");
                        return;
                    }
                    // total is fixed before any task starts, so the callback knows which success
                    // is the last.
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
}
