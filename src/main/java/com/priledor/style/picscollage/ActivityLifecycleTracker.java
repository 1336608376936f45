/*
 * Forwards Android activity lifecycle events to listener objects. The constructor takes the
 * Application from any context and, on API 14 or later, creates a CallbackRegistry. register then
 * wraps a LifecycleListener in an ActivityLifecycleCallbacks that passes on created, started,
 * resumed, paused and stopped events, and ignores save-state and destroyed events. Each wrapped
 * callback is registered with the Application and kept in the registry's set. Below API 14 the
 * registry stays null and every register call returns false.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActivityLifecycleTracker {
    private final Application application;
    public CallbackRegistry registry;

    /**
     * Holds the Application and the set of callbacks it has registered with that Application.
     */
    public static final class CallbackRegistry {
        public final Application application;
        public final Set<ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        CallbackRegistry(Application application) {
            this.application = application;
        }

        @TargetApi(14)
        final boolean register(LifecycleListener lifecycleListener) {
            // Without an application nothing is registered, and the caller sees false.
            if (this.application == null) {
                return false;
            }
            // A new wrapper is built on every call, so registering the same listener twice yields
            // two callbacks and each event reaches it twice.
            ActivityLifecycleCallbacks callback = new ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    lifecycleListener.onCreated(activity);
                }

                @Override
                public final void onActivityStarted(Activity activity) {
                    lifecycleListener.onStarted(activity);
                }

                @Override
                public final void onActivityResumed(Activity activity) {
                    lifecycleListener.onResumed(activity);
                }

                @Override
                public final void onActivityPaused(Activity activity) {
                    lifecycleListener.onPaused(activity);
                }

                @Override
                public final void onActivityStopped(Activity activity) {
                    lifecycleListener.onStopped(activity);
                }

                @Override
                public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public final void onActivityDestroyed(Activity activity) {
                }
            };
            this.application.registerActivityLifecycleCallbacks(callback);
            // The set holds the exact instance handed to the Application.
            this.callbacks.add(callback);
            return true;
        }
    }

    /**
     * Every hook is an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class LifecycleListener {
        public void onCreated(Activity activity) {
        }

        public void onStarted(Activity activity) {
        }

        public void onResumed(Activity activity) {
        }

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }
    }

    public ActivityLifecycleTracker(Context context) {
        // The cast expects the application context to be an Application instance.
        this.application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registry = new CallbackRegistry(this.application);
        }
    }

    public final boolean register(LifecycleListener lifecycleListener) {
        // Short-circuits when the registry was never created, so below API 14 this returns false
        // without touching the listener.
        return this.registry != null && this.registry.register(lifecycleListener);
    }
}
