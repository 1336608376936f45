package com.priledor.style.picscollage;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The viewability sessions' registry that the session wrappers use: the live sessions by id (held
 * by AdSessionManager) and the activity the measured views sit in.
 */
public final class SessionRegistry {
    private static AdSessionManager manager;
    private static WeakReference<Activity> activityRef;

    /** Binds the registry to the session manager on first use. */
    public static synchronized void ensureStarted() {
        if (manager == null) {
            manager = AdSessionManager.getInstance();
        }
    }

    public static synchronized AdSession findSession(String sessionId) {
        return manager == null ? null : manager.sessions.get(sessionId);
    }

    public static synchronized void registerActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static synchronized Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
