/*
 * Holds the process-wide context used by the other classes. initialize runs once per process. It
 * stores the application, compares the installed version code with the last one kept in shared
 * preferences and saves the newer value. It then registers activity lifecycle callbacks that
 * forward each activity start and stop to SessionUtils2. ensureInitialized lets code that only
 * called setContext trigger the same setup.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

public final class AppContext2
{
    private static Context appContext;
    private static boolean initialized;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void initialize(Application application) {
        if (initialized) {
            return;
        }
        // Set before any other work, so a repeated or nested call returns at once even if the rest
        // of the setup throws.
        initialized = true;

        appContext = application;

         SharedPreferences preferences = application.getSharedPreferences(KeyUtils.getKeyPrefix(application) + "_ge_launch_info", Context.MODE_PRIVATE);
        // maxLevel takes the stored version code, 0 on the first run, and minLevel takes the
        // installed one.
        AppVersionInfo.maxLevel = preferences.getInt("acb.ge.app.last_version_code", 0);
        AppVersionInfo.minLevel = AppVersionInfo.getVersionCode(application);

        // Only a higher version is written back: stored 12 and installed 13 saves 13, while a
        // downgrade to 11 leaves 12 stored.
        if (AppVersionInfo.minLevel > AppVersionInfo.maxLevel) {
            preferences.edit().putInt("acb.ge.app.last_version_code", AppVersionInfo.minLevel).apply();
        }

        // Lifecycle callbacks exist from API 14; on older devices no activity starts or stops are
        // forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

                // Only start and stop are used; each is passed on to SessionUtils2, which reports
                // it to the session provider off the main thread.
                public void onActivityStarted(Activity activity) {
                    SessionUtils2.onActivityStart(activity);
                }

                public void onActivityResumed(Activity activity) { }

                public void onActivityPaused(Activity activity) { }

                public void onActivityStopped(Activity activity) {
                    SessionUtils2.onActivityStop(activity, activity.isFinishing());
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

                public void onActivityDestroyed(Activity activity) {  }
            });
        }
    }

    /**
     * Sets up the SDK context from the application context already given, when initialize has
     * not run yet.
     */
    public static void ensureInitialized() {
        // appContext may be any context, so the Application is taken from getApplicationContext
        // before initialize is called with it.
        if (!initialized && appContext != null && appContext.getApplicationContext() instanceof Application) {
            initialize((Application) appContext.getApplicationContext());
        }
    }

    public static Application getApplication() {
        try {
            // If setContext was given a context that is not an Application, the cast throws
            // ClassCastException, which is caught and turned into null.
            return (Application)appContext;
        } catch (Throwable t) {
            return null;
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
