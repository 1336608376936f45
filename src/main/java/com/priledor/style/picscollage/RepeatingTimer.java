/*
 * Schedules a Runnable on a java.util.Timer background thread but runs it on a given Handler's
 * thread. Each timer fire only posts to the handler; the posted runnable checks the cancelled flag
 * and task reference first, so cancel stops runs even when a post is already queued.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public final class RepeatingTimer {
    Handler handler;
    Runnable task;
    /**
     * Each instance owns its own Timer thread; cancel stops it and nulls the field, so repeated
     * cancel calls do nothing more.
     */
    Timer timer;
    long period;
    long delay;
    boolean repeating;
    /**
     * Set by cancel and read on the handler thread by queued posts, which then skip the task.
     */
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
            // Timer.schedule with a period is fixed-delay: each run is timed from the previous
            // actual run, so a late run shifts later ones.
            repeatingTimer.timer.schedule(new HandlerPostTask(repeatingTimer), delay, period);
        } else {
            repeatingTimer.timer.schedule(new HandlerPostTask(repeatingTimer), delay);
        }
        return repeatingTimer;
    }

    public final void cancel() {
        this.cancelled = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        this.task = null;
    }

    private static final class HandlerPostTask extends TimerTask {
        final RepeatingTimer repeatingTimer;

        HandlerPostTask(final RepeatingTimer repeatingTimer) {
            this.repeatingTimer = repeatingTimer;
        }

        @Override
        public final void run() {
            this.repeatingTimer.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (!HandlerPostTask.this.repeatingTimer.cancelled && HandlerPostTask.this.repeatingTimer.task != null) {
                        HandlerPostTask.this.repeatingTimer.task.run();
                        if (!HandlerPostTask.this.repeatingTimer.repeating) {
                            HandlerPostTask.this.repeatingTimer.cancel();
                        }
                    }
                }
            });
        }
    }
}
