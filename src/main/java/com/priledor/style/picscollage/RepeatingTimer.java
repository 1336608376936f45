package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.Timer;

public final class RepeatingTimer {
    Handler handler;
    Runnable task;
    Timer timer;
    long period;
    long delay;
    boolean repeating;
    boolean cancelled;

    RepeatingTimer() {
    }

    public final void cancel() {
        // Set first so runnables already posted to the handler see it and skip the task.
        this.cancelled = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        this.task = null;
    }
}
