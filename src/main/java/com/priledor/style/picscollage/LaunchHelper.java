package com.priledor.style.picscollage;

import android.app.Application;

/**
 * Keeps the application the launches from outside an activity (notifications, guides) start from.
 */
public final class LaunchHelper {
    public static Application application;

    private LaunchHelper() {
    }

    public static void init(Application app) {
        application = app;
    }
}
