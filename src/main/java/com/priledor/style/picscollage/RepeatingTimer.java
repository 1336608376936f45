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

    /**
     * Runs task on handler's thread after delay ms, then every period ms while repeating; a
     * one-shot timer cancels itself after its run.
     */
    public static RepeatingTimer schedule(long delay, long period, boolean repeating, Handler handler, Runnable task) {
        RepeatingTimer repeatingTimer = new RepeatingTimer();
        repeatingTimer.handler = handler;
        repeatingTimer.task = task;
        repeatingTimer.delay = delay;
        repeatingTimer.period = period;
        repeatingTimer.repeating = repeating;
        repeatingTimer.timer = new Timer();
        if (repeating) {
            repeatingTimer.timer.schedule(new RepeatingTimer$1(repeatingTimer), delay, period);
        } else {
            repeatingTimer.timer.schedule(new RepeatingTimer$1(repeatingTimer), delay);
        }
        return repeatingTimer;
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
