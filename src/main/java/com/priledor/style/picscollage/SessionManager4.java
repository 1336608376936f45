package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public final class SessionManager4 {

	private static SessionManager4 instance = new SessionManager4();
	private boolean started = false;
	/**
	 * Number of activities started and not yet stopped, kept by SessionLifecycleCallbacks.
	 */
	int activityCounter;
	private ArrayList<Object> startListeners = new ArrayList<>();
	private ArrayList<Object> endListeners = new ArrayList<>();

	public static SessionManager4 getInstance() {
		return instance;
	}

	private SessionManager4() {

	}

	/**
	 * A second start without an end is logged at WARN priority (5) and ignored.
	 */
	public final void startSession() {
		if (started) {
			AcbLogger.log(AppContextHolder2.getContext(), 5, "startSession(), duplicated session START!, thread id = " + Thread.currentThread().getId());
			return;
		}

		started = true;
		AcbLogger.log(AppContextHolder2.getContext(), 3, "startSession(), notify session start");

		for (Object listener : new ArrayList<Object>(startListeners)) {
		}
	}

	/**
	 * Resets the counter to zero, so the next started activity opens a new session.
	 */
	public final synchronized void endSession() {
		activityCounter = 0;
		started = false;
		AcbLogger.log(AppContextHolder2.getContext(), 3, "endSession(), notify session end");

		for (Object listener : new ArrayList<Object>(endListeners)) {
		}
	}

	/**
	 * Counts started activities: the first start opens a session and the last stop ends it.
	 */
	public static final class SessionLifecycle implements Application.ActivityLifecycleCallbacks {
		private final SessionManager4 manager;

		public SessionLifecycle(SessionManager4 manager) {
			this.manager = manager;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (manager.activityCounter++ == 0) {
				manager.startSession();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (manager.activityCounter > 0 && --manager.activityCounter == 0) {
				manager.endSession();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

}
