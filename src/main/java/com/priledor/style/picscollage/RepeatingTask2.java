/*
 * Posts a task with no delay to a Handler on the calling thread's looper, and lets cancel stop it
 * before it runs. The wrapping runnable checks cancelled and its own reference. It reposts itself
 * after interval only while repeating is true, which schedule resets to false.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

public final class RepeatingTask2 {

	Handler handler;
	Runnable runnable;
	long interval;
	boolean repeating;
   private long lastTime = 0L;
	boolean cancelled;

    public final void cancel() {
		cancelled = true;
		if (handler != null){
			handler.removeCallbacks(runnable);
		}
		runnable = null;
	}

	 /**
	  * new Handler() binds to the current thread, which must have a looper.
	  */
	 public final void schedule(Runnable task) {
        startRepeating(new Handler(), task);
	 }

	private void startRepeating(final Handler handler, final Runnable task) {
		interval = 0L;
		lastTime = 0L;
		repeating = false;
		this.handler = handler;
		cancelled = false;
		this.runnable = new Runnable() {
			@Override
			public final void run() {
				// Both checks make a run that still fires after cancel do nothing.
				if (cancelled) {
					return;
				}

				if (runnable == null) {
					return;
				}
				task.run();
				if (repeating) {
					RepeatingTask2.this.handler.postDelayed(runnable, interval);
				}
			}
		};

		this.handler.postDelayed(this.runnable, 0);
	}

}
