/*
 * Collects the results of every MemoryUsageTask in one scan. All tasks share the finished counter,
 * the size total and the results list. Each non-null result posts progress, and the success that
 * brings finished up to total sorts the list largest first and posts completion.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class MemoryScanCallback implements BackgroundTask.Listener {
    final AppMemoryScanner.ScanLauncher scanTask;
    final AtomicInteger finished;
    final AtomicLong totalSize;
    final List results;
    final int total;

    MemoryScanCallback(AppMemoryScanner.ScanLauncher memoryScanTask, AtomicInteger atomicInteger, AtomicLong atomicLong, List list, int i) {
        this.scanTask = memoryScanTask;
        this.finished = atomicInteger;
        this.totalSize = atomicLong;
        this.results = list;
        this.total = i;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSucceeded(Object result) {
        final HSAppMemory info = (HSAppMemory) result;
        // Counted before the null check, so a null result still moves the count toward total.
        this.finished.incrementAndGet();
        if (info != null) {
            this.totalSize.addAndGet(info.getSize());
            this.results.add(info);
            AppMemoryScanner scanner = this.scanTask.scanner;
            scanner.handler.post(new ProgressNotifier(scanner, this.finished.get(), this.total, info));
            Logger.debug("libDevice", this.finished.get() + "/" + this.total + " pkg:" + info.getPackageName() + " size:" + info.getSize());
        }
        // Example: with total 3, the third success sees finished equal to 3 and posts completion;
        // a failing task never counts, but its onFailed ends the scan through broadcastStatus.
        if (this.finished.get() == this.total) {
            Collections.sort(this.results, new MemorySizeComparator(this));
            Logger.debug("libDevice", "MemoryScan onSucceeded:" + this.results.size());
            AppMemoryScanner scanner2 = this.scanTask.scanner;
            scanner2.handler.post(new CompletionNotifier(scanner2, this.results, this.totalSize.get()));
            DeviceUtils.triggerGc();
        }
    }

    @Override
    public final void onFailed(int code, Exception e) {
        // Any task failure, including a cancel, ends the whole scan; broadcastStatus remaps the
        // code.
        this.scanTask.scanner.broadcastStatus(code, e.getMessage());
    }

    @Override
    public final void onProgressUpdated(Object progress) {
    }
}
