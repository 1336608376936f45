/*
 * Runs one memory-clean pass for a MemoryCleanManager. If the manager's app list is empty, it
 * first fills it from the installed-app query. It then starts one MemoryScanTask per app on the
 * service thread pool for as long as the running flag stays set. Each task's listener counts
 * finished apps, sums the sizes of the apps it killed, and posts progress and completion runnables
 * through the manager's handler. The running flag is the shared gate: whichever path first swaps
 * it from true to false reports the final result, whether that is completion here or an error or
 * cancel in the manager.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Respond to the request by thread pool executor.
 */
public final class CleanRunnable implements Runnable {
    private final MemoryCleanManager manager;

    public CleanRunnable(MemoryCleanManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The query runs only when the list is empty, so apps placed in manager.memories
        // beforehand are used as given.
        if (manager.memories.isEmpty()) {
            HSAppFilter autoLaunchFilter = new HSAppFilter();
            List<HSAppMemory> hsAppMemories = AppInfoProvider.queryInstalledAppInfos(HSAppMemory.class, autoLaunchFilter);
            manager.memories.addAll(hsAppMemories);
        }

        final List<HSAppMemory> memories = manager.memories;
        final int total = memories.size();

        try {
            // With nothing to clean, completion is posted at once with an empty list and size 0,
            // but only if a cancel has not already cleared the flag.
            if (total == 0) {
                if (manager.running.compareAndSet(true, false)) {
                    manager.handler.post(new CompleteRunnable(manager, memories, 0L));
                }
                Logger.debug("libDevice", "MemoryClean onCompleted");

            } else {
                final AtomicLong cleanedSize = new AtomicLong(0);
                final AtomicInteger finished = new AtomicInteger(0);
                final List<HSAppMemory> cleaned = new ArrayList<>();

                for (final HSAppMemory memory : memories) {
                    // Checked before each launch, so a cancel part-way through stops more tasks
                    // from starting, while those already started keep going.
                    if (manager.running.get()) {
                        MemoryScanTask task = new MemoryScanTask(new BackgroundTask.Listener<Object, HSAppMemory>() {
                            @Override
                            public void onSucceeded(HSAppMemory killed) {
                                // A null result is still counted toward total, but it adds no size
                                // and no progress update.
                                finished.incrementAndGet();
                                if (killed != null) {
                                    cleanedSize.addAndGet(killed.getSize());
                                    cleaned.add(killed);

                                    // Display progress bar and scanned app.
                                    if (manager.running.get()) {
                                        manager.handler.post(new ProgressRunnable(manager, finished.get(), total, killed));
                                    }
                                    Logger.debug("libDevice", finished.get() + "/" + total + " pkg:" + killed.getPackageName() + " size:" + cleanedSize.get());
                                }

                                // With total 3, the third success makes finished 3 and posts
                                // CompleteRunnable; compareAndSet lets only one caller do this.
                                if (finished.get() == total) {
                                    Logger.debug("libDevice", "MemoryClean onSucceeded:" + cleaned.size());
                                    if (manager.running.compareAndSet(true, false)) {
                                        manager.handler.post(new CompleteRunnable(manager, cleaned, cleanedSize.get()));
                                    }
                                }
                            }

                            @Override
                            public void onProgressUpdated(Object progress) {
                            }

                            @Override
                            public void onFailed(int error, Exception exception) {
                                // A failure ends the whole pass through the manager's error path,
                                // which clears running so later successes cannot post completion.
                                manager.notifyCompleted(error, exception.getMessage());
                                Logger.debug("libDevice", "MemoryClean onFailed:" + error + " err:" + exception.getMessage());
                            }

                            @Override
                            public void onStart() {}

                        });

                        task.executeOnExecutor(MemoryServiceImpl.getInstance().threadPool, memory);
                        // Kept so that MemoryCleanManager.cancel can cancel it.
                        manager.tasks.add(task);

                    } else {
                        Logger.debug("libDevice", "MemoryClean onCanceled");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Error 4 reaches the listener unchanged through errorMapping; in debuggable builds
            // the exception is rethrown after it is reported.
            manager.notifyCompleted(4, e.getMessage());
            Logger.debug("libDevice", "MemoryClean Exception:" + e.getMessage());
            if (Logger.isDebuggable()) {
                throw e;
            }
        }
    }
}
