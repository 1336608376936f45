/*
 * Tracks whether one express ad view is really visible on screen and tells a VisibilityListener
 * each time that changes. Checks come from pause and resume of the host activity, a broadcast
 * receiver, pre-draw passes and scheduleCheck, and all of them lead to checkVisibility. That
 * method runs the static isViewVisible test and fires the listener only when the result differs
 * from the stored one. It then opens a 500 ms window during which pre-draw requests are only
 * flagged. release resets the stored state and removes the listener, callbacks and receiver held
 * here, and clearActivity makes every later check report invisible.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;

public final class AdVisibilityTracker implements ScreenMonitor.Listener {
    /**
     * Host activity found by findActivity at construction; while it is null, isViewVisible reports
     * false at once.
     */
    Activity activity;
    /**
     * Non-null only while a 500 ms throttle window is open; the timer's own runnable sets it back
     * to null.
     */
    AdClickHandler delayTimer;
    ExpressAdView2 adView;
    /**
     * Last reported state: -1 unknown, 0 hidden, 1 shown. Starting at -1 means the first check
     * always notifies the listener.
     */
    int lastVisible = -1;
    /**
     * Only pause and resume of the tracked activity trigger a check; callbacks for any other
     * activity are ignored.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (activity == AdVisibilityTracker.this.activity) {
                AdVisibilityTracker.this.checkVisibility();
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            if (activity == AdVisibilityTracker.this.activity) {
                AdVisibilityTracker.this.checkVisibility();
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }
    };
    VisibilityListener listener;
    /**
     * Set when a pre-draw arrives during an open throttle window, so that one extra check runs
     * when the window closes.
     */
    boolean pendingCheck;
    /**
     * Every broadcast it receives triggers a check at once, without going through the pendingCheck
     * flag.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AdVisibilityTracker.this.checkVisibility();
        }
    };
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public final boolean onPreDraw() {
            // Pre-draw fires on every frame, so the check is posted to run after the draw rather
            // than inside it, and while a throttle timer runs it only sets pendingCheck.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    if (AdVisibilityTracker.this.delayTimer == null) {
                        AdVisibilityTracker.this.checkVisibility();
                    } else {
                        AdVisibilityTracker.this.pendingCheck = true;
                    }
                }
            });
            // Returning true lets the draw go ahead; the tracker only watches it.
            return true;
        }
    };

    interface VisibilityListener {
        void onVisibilityChanged();
    }

    AdVisibilityTracker(ExpressAdView2 adView, VisibilityListener visibilityListener) {
        this.adView = adView;
        this.activity = findActivity(this.adView);
        this.listener = visibilityListener;
    }

    private void checkVisibility() {
        final boolean visible = isViewVisible(this.adView, this.activity);
        // A change is reported when the state is still unknown or the boolean differs. For
        // example, lastVisible 1 with visible false notifies and stores 0, while visible true
        // again does nothing.
        if (this.lastVisible == -1 || visible != (this.lastVisible == 1)) {
            StringBuilder stringBuilder = new StringBuilder("Visible Change! Visible = ");
            stringBuilder.append(visible);
            AdLog.logDebugWithTag("ExpressVisibleChange", stringBuilder.toString());
            this.lastVisible = visible ? 1 : 0;
            this.listener.onVisibilityChanged();
        }
        // Every check restarts the window, so a check from the receiver or a lifecycle callback
        // also pushes back a flagged recheck.
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
        }
        // Throttle checks: further requests within 500 ms are merged into one
        this.delayTimer = new AdClickHandler();
        this.delayTimer.schedule(new Runnable() {
            @Override
            public final void run() {
                // Closing the window lets the next pre-draw check at once, and a flagged request
                // is served by one recheck that opens a new window. Trace: a pre-draw at 0 ms
                // checks, one at 100 ms only flags, and at 500 ms this runs the flagged check,
                // with a new window lasting to 1000 ms.
                AdVisibilityTracker.this.delayTimer = null;
                if (AdVisibilityTracker.this.pendingCheck) {
                    AdVisibilityTracker.this.checkVisibility();
                    AdVisibilityTracker.this.pendingCheck = false;
                }
            }
        }, 500L);
    }

    /**
     * Unwraps each view's context through its ContextWrapper base contexts, first for the view
     * itself and then for each View ancestor. Returns the first Activity found, or null once the
     * parent chain leaves the View hierarchy without a match.
     */
    static Activity findActivity(View view) {
        while (true) {
            for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
            if (view.getParent() == null || !(view.getParent() instanceof View)) {
                return null;
            }
            view = (View) view.getParent();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, logging the reason and the elapsed
     * milliseconds: activity present, root view, own visibility, screen on, attached to a window,
     * every ancestor VISIBLE, a non-empty global visible rect. The last check is the activity's
     * resumed flag, whose value becomes the result.
     */
    static boolean isViewVisible(View view, Activity activity) {
        long currentTimeMillis = System.currentTimeMillis();
        String tag = "ExpressVisibleCheck";
        StringBuilder stringBuilder;
        if (activity == null) {
            stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = mActivity, time = ");
        } else if (view.getRootView() == null) {
            stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = getRootView, time = ");
        } else if (view.getVisibility() != View.VISIBLE) {
            stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = getVisibility, time = ");
        } else {
            boolean screenOn;
            try {
                screenOn = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            } catch (Exception e) {
                e.printStackTrace();
                // If the screen state cannot be read, the screen counts as off.
                screenOn = false;
            }
            if (!screenOn) {
                stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = isScreenOn, time = ");
            } else {
                // The view is attached to a window when View.mAttachInfo is set
                Field[] declaredFields = View.class.getDeclaredFields();
                // Fields are matched by name suffix through reflection; if none matches or reading
                // fails, the view is treated as detached.
                int attached = 0;
                for (int i = 0; i < declaredFields.length; i++) {
                    if (declaredFields[i].getName().endsWith("mAttachInfo")) {
                        declaredFields[i].setAccessible(true);
                        try {
                            if (declaredFields[i].get(view) != null) {
                                attached = 1;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (attached != 0) {
                    View ancestor = view;
                    // Climbs one parent per pass. Reaching a parent that is not a View means the
                    // root was reached with every ancestor visible.
                    do {
                        if (ancestor.getParent() == null || !(ancestor.getParent() instanceof View)) {
                            // The original view is tested, not the ancestor; false means no part
                            // of it is on screen.
                            if (!view.getGlobalVisibleRect(new Rect())) {
                                stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = getGlobalVisibleRect, time = ");
                                AdLog.logDebugWithTag(tag, stringBuilder.append(System.currentTimeMillis() - currentTimeMillis).toString());
                                return false;
                            }
                            // Visible only while the activity is resumed (Activity.mResumed)
                            Field[] activityFields = Activity.class.getDeclaredFields();
                            for (int i = 0; i < activityFields.length; i++) {
                                if (activityFields[i].getName().endsWith("mResumed")) {
                                    activityFields[i].setAccessible(true);
                                    try {
                                        // The first field whose name ends in mResumed decides the
                                        // result; if none can be read, the method falls through to
                                        // false below.
                                        boolean resumed = (Boolean) activityFields[i].get(activity);
                                        StringBuilder resumedLog = new StringBuilder("checkVisible() Visible = ");
                                        resumedLog.append(resumed);
                                        resumedLog.append(", reason = mResumed, time = ");
                                        resumedLog.append(System.currentTimeMillis() - currentTimeMillis);
                                        AdLog.logDebugWithTag(tag, resumedLog.toString());
                                        return resumed;
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            stringBuilder = new StringBuilder("checkVisible() Visible = false time = ");
                            AdLog.logDebugWithTag(tag, stringBuilder.append(System.currentTimeMillis() - currentTimeMillis).toString());
                            return false;
                        }
                        ancestor = (View) ancestor.getParent();
                    } while (ancestor.getVisibility() == View.VISIBLE);
                    // The loop ended because this ancestor is not VISIBLE.
                    stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = ");
                    stringBuilder.append(ancestor);
                    stringBuilder.append("not visible, time = ");
                } else {
                    stringBuilder = new StringBuilder("checkVisible() Visible = false, reason = isAttachedToWindow, time = ");
                }
            }
        }
        AdLog.logDebugWithTag(tag, stringBuilder.append(System.currentTimeMillis() - currentTimeMillis).toString());
        return false;
    }

    @Override
    public final void scheduleCheck() {
        // Posts the check to the shared mainHandler instead of running it on the caller's stack.
        BackgroundHandlers.SingletonHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                AdVisibilityTracker.this.checkVisibility();
            }
        });
    }

    final boolean isShowing() {
        return this.lastVisible == 1;
    }

    final void release() {
        // Back to unknown, so any check after release notifies the listener again whatever the
        // result.
        this.lastVisible = -1;
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
            this.delayTimer = null;
        }
        ScreenMonitor.getInstance().removeListener(this);
        this.adView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        ((Application) this.adView.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered;
            // catching it means release on an unregistered receiver does not throw.
            this.adView.getContext().unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, every check reports false with reason mActivity, and the lifecycle callbacks no
     * longer match any activity.
     */
    final void clearActivity() {
        if (this.activity != null) {
            this.activity = null;
        }
    }
}
