/*
 * Runs a Runnable once through an Android Handler and lets it be cancelled before it runs. post
 * binds a new Handler and schedules a wrapper that first checks the cancelled flag and the task
 * field, so a cancel() that lands before dispatch keeps the action from running.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

/**
 * A timer based on the handler.
 */
public final class HandlerTimer {

    Handler handler;
    Runnable task;
    long intervalMs;
    boolean repeating;
    boolean cancelled;
    private long startTime;

    /**
     * 取消此 timer
     */
    public final void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    public final void post(Runnable action) {
        // new Handler() takes the calling thread's Looper, so post must be called on a thread that
        // has one.
        schedule(new Handler(), action);
    }

    private void schedule(final Handler currentHandler, final Runnable action) {
        intervalMs = 0;
        startTime = 0;
        repeating = false;
        handler = currentHandler;
        cancelled = false;
        task = new Runnable() {
            @Override
            public void run() {
                if (cancelled || task == null) {
                    return;
                }
                action.run();
                if (repeating) {
                    handler.postDelayed(task, intervalMs);
                }
            }
        };
        handler.postDelayed(task, 0);
    }

}
