/*
 * Counts started activities in SessionManager4 and turns that count into session boundaries. A
 * start while the count is zero calls startSession, and a stop that brings it to zero calls
 * endSession. The counter belongs to SessionManager4, is changed here without locking, and is also
 * reset by endSession. The other callbacks do nothing.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	final SessionManager4 session;

	public SessionLifecycleCallbacks(SessionManager4 session) {
		this.session = session;
	}

	@Override
	public final void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
    }

	@Override
	public final void onActivityDestroyed(android.app.Activity activity) {
    }

	@Override
	public final void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
    }

	@Override
	public final void onActivityPaused(android.app.Activity activity) {
    }

	@Override
	public final void onActivityStarted(Activity activity) {

		// Priority 3 is Log.DEBUG.
		AcbLogger.log(AppContextHolder2.getContext(), 3, "onActivityStart()-start thread id = " + Thread.currentThread().getId());
		// The first started activity opens a new session
		if (session.activityCounter == 0) {
			session.startSession();
		}
		session.activityCounter++;
		AcbLogger.log(AppContextHolder2.getContext(), 3, "onActivityStart()-end, activityCounter = " + session.activityCounter + ", thread id = " + Thread.currentThread().getId());
	}

	@Override
	public final void onActivityResumed(android.app.Activity activity) {

	}

	@Override
	public final void onActivityStopped(Activity activity) {
		// With two activities open, the count goes 2, 1, 0 across their stops, and only the second
		// stop ends the session.
		session.activityCounter--;
		// An unmatched stop, for example 0 dropping to -1, is set back to 0 and logged at priority
		// 6 (Log.ERROR). It still ends the session below.
		if (session.activityCounter < 0) {
			session.activityCounter = 0;
			AcbLogger.log(AppContextHolder2.getContext(), 6, "ERROR: activity count < 0 !!!");
		}
		// The last stopped activity ends the session
		if (session.activityCounter == 0) {
			session.endSession();
		}
	}

}
