/*
 * Process-wide singleton that tells the rest of the app when it moves between foreground and
 * background. Lifecycle callbacks are registered on the Application once, when getInstance first
 * builds the instance. From then on the static started count rises and falls with activity starts
 * and stops. The tracker broadcasts enter_foreground when that count goes from 0 to 1 and
 * enter_background when it returns to 0, and both intents go only to this package. The counts are
 * only right if getInstance runs before the first activity starts: a start missed before
 * registration lets its later stop drive the count below zero. isAppInForeground is a separate
 * check that asks ActivityManager directly.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppForegroundTracker {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile AppForegroundTracker INSTANCE = null;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static int createdCount = 0;
	private static int startedCount = 0;

	public static AppForegroundTracker getInstance() {
		if (INSTANCE == null) {
			synchronized (AppForegroundTracker.class) {
				if (INSTANCE == null) {
					INSTANCE = new AppForegroundTracker();
				}
			}
		}
		return INSTANCE;
	}

	private AppForegroundTracker() {
		// AppContext must already hold a context here, or the cast and the registration fail.
		Application application = (Application) AppContext.getContext().getApplicationContext();
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/** True when this app's process is the one the user sees now. */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With no process list to inspect, the app is reported as not in the foreground.
		if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			// Only a process named exactly as the package matches, so a secondary process with a
			// suffixed name never counts.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& context.getPackageName().equals(process.processName)) {
				return true;
			}
		}
		return false;
	}

	static void sendEnterForeground() {
		Intent intent = new Intent("com.kc.action.enter_foreground");
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(AppContext.getContext().getPackageName());
		AppContext.getContext().sendBroadcast(intent);
	}


	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public final void onActivityCreated(Activity activity, Bundle bundle) {
			createdCount++;
			if (createdCount == 1) {
			}
		}

		@Override
		public final void onActivityStarted(final Activity activity) {
			startedCount++;
			// When activity A opens B, B starts (count 2) before A stops (count 1), so switching
			// screens sends no broadcast.
			if (startedCount == 1) {
				sendEnterForeground();
			}
		}

		@Override
		public final void onActivityResumed(Activity activity) {

		}

		@Override
		public final void onActivityPaused(Activity activity) {

		}

		@Override
		public final void onActivityStopped(Activity activity) {
			startedCount--;
			if (startedCount == 0) {
				Intent intent = new Intent("com.kc.action.enter_background");
				intent.setPackage(AppContext.getContext().getPackageName());
				AppContext.getContext().sendBroadcast(intent);
			}
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public final void onActivityDestroyed(Activity activity) {
			createdCount--;
			if (createdCount == 0) {
			}
		}
	};

}
