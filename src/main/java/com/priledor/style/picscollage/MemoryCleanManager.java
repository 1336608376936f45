/*
 * Holds the state shared by one clean pass: the apps to process, the started tasks, the running
 * flag, and the listener and handler used to post callbacks. Cancel and error reports both go
 * through notifyCompleted. It posts onError only if it wins the swap of running from true to
 * false, so a pass ends with at most one terminal callback.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MemoryCleanManager {

    /**
     * Task list will be executed.
     */
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList<>();

    /**
     * App list will be terminated.
     */
    public final List<HSAppMemory> memories = new ArrayList<>();
    /**
     * Must be true for any terminal callback to be posted; each ending path swaps it to false
     * once.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Listener to receive the callback message.
     */
    public AppMemoryProcessListener listener;

    /**
     * Handler to post message.
     */
    public Handler handler;

    public final void cancel() {
        // Reporting first makes running false before the tasks are cancelled, which stops
        // CleanRunnable's loop from launching more tasks.
        notifyCompleted(1, "Canceled");

        for (BackgroundTask task : tasks) {
            try {
                if (task != null) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                Logger.debug("libDevice", "err:" + e.getMessage());
                if (Logger.isDebuggable()) {
                    throw e;
                }
            }
        }
        tasks.clear();
    }

    /**
     * Transmit error or exception message to clients.
     */
    final void notifyCompleted(int error, String message) {
        int errorCode = errorMapping(error);
        // When running is already false, for example after completion, nothing is posted.
        if (!running.compareAndSet(true, false)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    try {
                        listener.onError(errorCode, message);
                    } catch (Exception e) {
                        Logger.debug("libDevice", "exception:" + e.getMessage());
                        return;
                    }

                    listener = null;
                    handler = null;
                }
            }
        });
    }

    /**
     * Maps a task error code to the one reported to the listener.
     */
    private static int errorMapping(int error) {
        // For example, 3 and 4 both map to 4, while 7 or any other unlisted code maps to 0.
        switch (error) {
            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
            case 4:
                return 4;

            default:
                return 0;
        }
    }
}
