/*
 * Runs a Runnable once after a delay on a Handler bound to the thread that calls start, and reruns
 * it every interval while repeating is set. cancel sets a flag, removes pending posts and clears
 * the task.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

public final class RepeatingTask {
    Handler handler;
    Runnable task;
    // Delay between runs once the task repeats.
    long interval;
    boolean repeating;
    boolean cancelled;
    private long delay;

    public final void cancel() {
        cancelled = true;
        if (this.handler != null) {
            this.handler.removeCallbacks(this.task);
        }
        this.task = null;
    }

    /**
     * i is the first delay in milliseconds; repeating starts false, so it runs only once unless
     * repeating is set before the first run.
     */
    public final void start(Runnable runnable, int i) {
        Handler handler = new Handler();
        interval = 0L;
        delay = i;
        repeating = false;
        this.handler = handler;
        cancelled = false;
        this.task = new Runnable() {
            public final void run() {

                // This check stops a run that was already queued before cancel removed the
                // callbacks.
                if (!cancelled && task != null){
                    runnable.run();
                    if (repeating) {
                        // The wrapper posts itself again, so each repeat passes the same cancel
                        // check.
                        RepeatingTask.this.handler.postDelayed(task, interval);
                    }
                }
            }
        };
        this.handler.postDelayed(this.task, this.delay);
    }

}
