package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot delay on the main thread: schedule runs the task once after the delay unless cancel
 * or release comes first.
 */
public final class AdClickHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public final void schedule(final Runnable runnable, long delayMs) {
        cancel();
        task = new Runnable() {
            @Override
            public void run() {
                task = null;
                runnable.run();
            }
        };
        handler.postDelayed(task, delayMs);
    }

    public final void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public final void release() {
        cancel();
    }
}
