/*
 * Counts started activities to decide when the app's session starts and ends. It announces each
 * change with a broadcast limited to this package and to holders of the app's own permission, and
 * also notifies BroadcastRegistry2. Every start cancels a pending timed end, and the move from
 * zero to one activity registers the home-key receiver and starts the session. The last stop
 * unregisters that receiver. If the home key was pressed or isBackPressed is true, it ends the
 * session at once; otherwise it schedules a provider call that forces the end after 10 seconds.
 * All state changes go through synchronized methods of the single instance.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class SessionManager2
{
    /**
     * Created lazily by getInstance with whatever context AppContext2 holds at that moment; the
     * context is not read again.
     */
    private static SessionManager2 instance;

    private Context context;

    /**
     * Its receiver, filter, context and homeKeyPressed fields are read and written directly by
     * this class.
     */
    private ScreenStateMonitor homeKeyMonitor;

    private TimeoutTimer delayedTaskScheduler;
    /**
     * Started minus stopped activities, kept at zero or above.
     */
    private int activityCounter;

    /**
     * Guards against duplicated start and end broadcasts: it is set on start and cleared on end.
     */
    public boolean sessionStarted = false;

    private boolean broadcastEnabled = true;

    private Boolean lock = Boolean.TRUE;

    public final synchronized void onActivityStart4() {
        AdLog.logDebugWithTag("CommonSessionMgr",
                "onActivityStart(), start, activity = " + null + ", thread id = " + Thread.currentThread().getId());

        try {
            // Runs on every start, so an activity starting within 10 seconds of the last stop
            // cancels the timed end.
            delayedTaskScheduler.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the move from zero to one started activity counts as coming to the front; later
        // starts just raise the counter.
        if (activityCounter == 0) {
            ScreenStateMonitor homeKeyMonitor = this.homeKeyMonitor;
            // Cleared for the new foreground period, so only a home press after this point affects
            // the next last stop.
            homeKeyMonitor.homeKeyPressed = false;
            if (homeKeyMonitor.receiver == null) {
                // An existing receiver is reused; registration uses the application context so it
                // is not tied to one activity.
                homeKeyMonitor.receiver = new ScreenStateMonitor.HomeKeyReceiver(homeKeyMonitor);
            }

            try {
                homeKeyMonitor.context.getApplicationContext().
                        registerReceiver(homeKeyMonitor.receiver, homeKeyMonitor.filter);
            } catch (Throwable e) {
            }

            AdLog.logDebugWithTag("CommonSessionMgr", "onActivityStart(), application goes to front, current time: "
                    + SystemClock.elapsedRealtime() + ", thread id = " + Thread.currentThread().getId());
            // After a last stop that only scheduled the timed end, the session is still marked
            // started, so a start within 10 seconds logs this warning and continues the same
            // session without a new broadcast.
            if (sessionStarted) {
                AdLog.logWarnWithTag("CommonSessionMgr", "startSession(), duplicated session START!"
                        + ", thread id = " + Thread.currentThread().getId());
            } else {
                sessionStarted = true;

                AdLog.logDebugWithTag("CommonSessionMgr",
                        "startSession(), start, thread id = "   + Thread.currentThread().getId());

                synchronized (lock) {
                    if (broadcastEnabled) {
                        try {
                            AdLog.logDebugWithTag("CommonSessionMgr",
                                    "startSession(), notify session start, action: ACB_DIVERSE_SESSION_START");
                            Intent intent = new Intent("net.acb.diverse.session.SESSION_START");
                            // setPackage keeps the intent inside this app, and the permission
                            // passed to sendBroadcast limits receivers to holders of it.
                            intent.setPackage(context.getPackageName());
                            // FLAG_RECEIVER_FOREGROUND exists from API 16.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                            }
                            BroadcastRegistry2.sendBroadcast(intent.getAction());
                            context.sendBroadcast(intent, PermissionUtils.getPermissionName(context));
                        } catch (Throwable e) {
                        }
                    }
                }
                AdLog.logDebugWithTag("CommonSessionMgr",
                        "startSession(), stop, thread id = " + Thread.currentThread().getId());
            }
        }
        // Raised after the zero check, so the start path runs only for the first activity.
        this.activityCounter += 1;

        AdLog.logDebugWithTag("CommonSessionMgr", "onActivityStart(), end(), activityCounter = " + this.activityCounter
                + ", thread id = " + Thread.currentThread().getId());
    }

    public final synchronized void onActivityStop4(boolean isBackPressed)
    {
        AdLog.logDebugWithTag("CommonSessionMgr", "onActivityStop(), start, activity counter = "
                + this.activityCounter + ", thread id = " + Thread.currentThread().getId());
        this.activityCounter -= 1;

        // A stop without a matching start would make the count negative; it is clamped to 0 and
        // logged as an error.
        if (this.activityCounter < 0) {
            this.activityCounter = 0;
            AdLog.logErrorWithTag("CommonSessionMgr", "ERROR: activity count < 0 !!!");
        }

        if (this.activityCounter == 0) {

            ScreenStateMonitor homeKeyMonitor = this.homeKeyMonitor;
            // The receiver is cleared after unregistering so the next first start creates a new
            // one; unregistering a receiver that is not registered throws
            // IllegalArgumentException, which is caught.
            if (homeKeyMonitor.receiver != null) {
                try {
                    homeKeyMonitor.context.getApplicationContext().unregisterReceiver(homeKeyMonitor.receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                homeKeyMonitor.receiver = null;
            }

            // Example: if home was pressed or isBackPressed is true, endSession3 runs now;
            // otherwise the session stays started until the timer fires or another start cancels
            // it.
            if (!this.homeKeyMonitor.homeKeyPressed && !isBackPressed) {
                // The session ends after 10 seconds unless another activity starts before that
                try {
                    this.delayedTaskScheduler.start(new Runnable() {
                        @Override
                        public final void run() {
                            AdLog.logDebugWithTag("CommonSessionMgr", "Trigger Session_end from timer");
                            // When it fires, the timer asks the session provider for
                            // METHOD_FORCE_END_SESSION rather than calling endSession3 directly.
                            ProviderCaller.call3(SessionUris.getSessionUri(AppContext2.getContext()),
                                    "METHOD_FORCE_END_SESSION", null);
                        }
                    }, 10000L);
                } catch (Exception e) { }
            } else {
                this.endSession3();
            }
        }

        AdLog.logDebugWithTag("CommonSessionMgr", "onActivityStop(), end, activityCounter = "
                + this.activityCounter + ", isHomeKeyPressed = " + this.homeKeyMonitor.homeKeyPressed
                + ", isBackPressed = " + isBackPressed + ", thread id = " + Thread.currentThread().getId());
    }


    private SessionManager2(Context context) {
        this.context = context;
        this.homeKeyMonitor = new ScreenStateMonitor(context);
        this.delayedTaskScheduler = new TimeoutTimer();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized SessionManager2 getInstance() {
        if (SessionManager2.instance == null) {
            SessionManager2.instance = new SessionManager2(AppContext2.getContext());
        }
        return SessionManager2.instance;
    }

    private synchronized void endSession3() {
        // Ending twice only logs a warning, so SESSION_END is sent once per started session.
        if (!this.sessionStarted) {
            AdLog.logWarnWithTag("CommonSessionMgr", "endSession(), duplicated session END!");
        } else {
            AdLog.logDebugWithTag("CommonSessionMgr",
                    "endSession(), start, thread id = " + Thread.currentThread().getId());
            this.sessionStarted = false;

            synchronized (lock) {
                if (this.broadcastEnabled) {
                    try {
                        AdLog.logDebugWithTag("CommonSessionMgr",
                                "endSession(), notify session end, event: ACB_DIVERSE_SESSION_END");
                        Intent intent = new Intent("net.acb.diverse.session.SESSION_END");
                        intent.setPackage(context.getPackageName());
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                        }
                        BroadcastRegistry2.sendBroadcast(intent.getAction());
                        context.sendBroadcast(intent, PermissionUtils.getPermissionName(context));
                    } catch (Throwable e) {
                    }
                }
            }

            // Cancels the timer so a pending timed end does not fire after the session has already
            // ended here.
            this.delayedTaskScheduler.cancel();
            AdLog.logDebugWithTag("CommonSessionMgr",
                    "endSession(), stop, thread id = " + Thread.currentThread().getId());
        }
    }

    public final synchronized void forceEndSession3() {
        AdLog.logDebugWithTag("CommonSessionMgr", "forceEndSession()");
        // The counter is reset so the next start opens a new session, and sessionStarted is set so
        // that endSession3 runs its end path and broadcast even if no session was marked started.
        this.activityCounter = 0;
        this.sessionStarted = true;
        this.endSession3();
    }
}
