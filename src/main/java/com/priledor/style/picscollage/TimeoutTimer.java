package com.priledor.style.picscollage;

import android.os.Handler;

/**
 * Runs a task once after a delay on a handler, unless cancelled first.
 */
public final class TimeoutTimer {
    private Handler handler;
    private Runnable task;
    private boolean cancelled;

    /**
     * The task runs on the calling thread's Looper, after the messages already queued.
     */
    public final void start(Runnable runnable) {
        start(runnable, 0);
    }

    /**
     * The task runs on the calling thread's Looper.
     */
    public final void start(Runnable runnable, long delayMs) {
        start(delayMs, new Handler(), runnable);
    }

    public final void start(long delayMs, Handler handler, final Runnable runnable) {
        this.handler = handler;
        cancelled = false;
        task = new Runnable() {
            @Override
            public void run() {
                if (!cancelled && task == this) {
                    task = null;
                    runnable.run();
                }
            }
        };
        handler.postDelayed(task, delayMs < 0 ? 0 : delayMs);
    }

    public final void cancel() {
        cancelled = true;
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }
}
