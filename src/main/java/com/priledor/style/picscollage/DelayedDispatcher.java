/*
 * Tracks at most one active and one pending TimerEntry and expires them through delayed messages
 * on a main-thread Handler. When an expiry message arrives for the entry that still fills either
 * slot, that slot is cleared. Messages for entries that have since been replaced are ignored.
 * show, pause and resume act only when the listener owns the active entry. pause cancels that
 * entry's expiry message, and resume or show posts a new one for the full duration. Every read or
 * change of the two slots inside this class happens under lock.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class DelayedDispatcher {

	public final Object lock = new Object();
	private static DelayedDispatcher INSTANCE;
	public TimerEntry pendingTimer;
	public TimerEntry activeTimer;
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message message) {

			// Message 0 is the only expiry message. Returning false for any other lets the Handler
			// handle it as usual.
			if (message.what == 0) {
				TimerEntry timer = (TimerEntry) message.obj;
				synchronized (lock) {
					if (activeTimer == timer || pendingTimer == timer) {
						// removeTimer drops any other queued message for this entry, but only
						// while its listener is still reachable. The slot is cleared either way.
						DelayedDispatcher.this.removeTimer(timer);
						if (activeTimer == timer) {
							activeTimer = null;
						} else {
							pendingTimer = null;
						}
					}
				}
				return true;
			}
			return false;
		}
	});


	public static DelayedDispatcher getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DelayedDispatcher();
		}
		return INSTANCE;
	}

	private DelayedDispatcher() {
	}

	public final void show(Listener listener) {
		synchronized (lock) {
			if (isCurrent(listener)) {
				// Showing again restarts the countdown from the full duration.
				scheduleTimer(activeTimer);
			}
		}
	}

	public final void pause(Listener listener) {
		synchronized (lock) {
			if (isCurrent(listener) && !activeTimer.paused) {
				activeTimer.paused = true;
				// Messages whose token is the entry are removed, which cancels its expiry. After
				// resume the entry gets its full duration again, not the time that was left.
				handler.removeCallbacksAndMessages(activeTimer);
			}
		}
	}

	public final void resume(Listener listener) {
		synchronized (lock) {
			if (isCurrent(listener) && activeTimer.paused) {
				activeTimer.paused = false;
				scheduleTimer(activeTimer);
			}
		}
	}

	public final boolean isActive(Listener callback) {
		synchronized (lock) {
			return isCurrent(callback) || isPending(callback);
		}
	}

	public final boolean removeTimer(TimerEntry timer) {
		Listener listener = timer.listener.get();
		// After the listener has been collected, the entry's messages stay queued and false is
		// returned.
		if (listener != null) {
			handler.removeCallbacksAndMessages(timer);
			return true;
		}
		return false;
	}

	public final boolean isCurrent(Listener listener) {
		return activeTimer != null && activeTimer.isFor(listener);
	}

	public final boolean isPending(Listener listener) {
		return pendingTimer != null && pendingTimer.isFor(listener);
	}

	private void scheduleTimer(TimerEntry timer) {
		// -2 means the timer never expires.
		if (timer.duration == -2) {
			return;
		}
		int duration = 0;
		if (timer.duration > 0) {
			duration = timer.duration;
		} else if (timer.duration == -1) {
			duration = 1500;
		} else {
			duration = 2750;
		}
		// Removing first leaves at most one expiry message queued per entry.
		handler.removeCallbacksAndMessages(timer);
		handler.sendMessageDelayed(Message.obtain(handler, 0, timer), duration);
	}


	public interface Listener {
	}

	public static final class TimerEntry {
		public WeakReference<Listener> listener;
		int duration;
		boolean paused;

		final boolean isFor(Listener item) {
			// A null item never matches, and an entry whose listener has been collected matches
			// nothing.
			return item != null && listener.get() == item;
		}
	}
}
