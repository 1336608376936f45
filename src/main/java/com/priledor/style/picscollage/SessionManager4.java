/*
 * Eagerly built singleton that records whether a session is open and holds the activity counter
 * SessionLifecycleCallbacks updates. startSession opens a session once; a repeat is logged at
 * priority 5 (Log.WARN) and returns. endSession closes the session, zeroes the counter and allows
 * the next startSession.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;

public final class SessionManager4 {

	private static SessionManager4 instance = new SessionManager4();
	private boolean started = false;
	int activityCounter;
	private ArrayList<Object> startListeners = new ArrayList<>();
	private ArrayList<Object> endListeners = new ArrayList<>();

	public static SessionManager4 getInstance() {
		return instance;
	}

	private SessionManager4() {

	}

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

	public final synchronized void endSession() {
		// Zeroing here keeps the counter in step with a closed session even when endSession is
		// called directly.
		activityCounter = 0;
		started = false;
		AcbLogger.log(AppContextHolder2.getContext(), 3, "endSession(), notify session end");

		for (Object listener : new ArrayList<Object>(endListeners)) {
		}
	}

}
