/*
 * Tracks app sessions through a single instance. startSession takes the persisted session count
 * plus one as sessionId, records the first launch time once, broadcasts SESSION_START inside the
 * app's package and calls the start listeners. endSession records the end time, adds the session
 * length in whole seconds to the total usage, saves both, broadcasts SESSION_END and calls the end
 * listeners. sessionActive blocks a second start, but endSession runs whether or not a session is
 * active. context must be set before either method runs.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class SessionManager3 {
    String sessionUuid;
    /**
     * Running total of session lengths in seconds, saved after each endSession.
     */
    public float totalUsageSeconds;
    private long startMillis;
    public long sessionEndTime;
    /**
     * Set by startSession only while it is zero or negative, then saved.
     */
    public long firstLaunchTime;
    private boolean usageInitialized;
    /**
     * Saved count plus one; RemoteConfigManager's connectivity receiver acts only while this is 1.
     */
    public int sessionId;
    /**
     * Reset to 0 by endSession.
     */
    public int activeCount;
    public boolean paused;
    public boolean sessionActive;
    public Context context;
    private ArrayList<SessionStartListener> startListeners;
    private ArrayList<SessionEndListener> endListeners;
    private static SessionManager3 instance = new SessionManager3();

    private SessionManager3() {
        super();
        this.startListeners = new ArrayList<SessionStartListener>();
        this.endListeners = new ArrayList<SessionEndListener>();
        this.sessionActive = false;
        this.paused = false;
    }

    public static synchronized SessionManager3 getInstance() {
        return instance;
    }

    public final void startSession() {
        if(this.sessionActive) {
            Logger3.warn("AutopolitSessionMgr", "startSession(), duplicated session START!, thread id = " + Thread.currentThread().getId());
            return;
        }

        Logger3.info("AutopolitSessionMgr", "startSession(), start, thread id = " + Thread.currentThread().getId());
        this.sessionActive = true;
        this.startMillis = System.currentTimeMillis();
        this.sessionUuid = UUID.randomUUID().toString();
        this.sessionId = AutopilotSettings.getSessionCount(this.context) + 1;
        AutopilotSettings.saveSessionCount(this.context, this.sessionId);
        Logger3.info("AutopolitSessionMgr", "loadSessionInfo(), session id = " + this.sessionId);
        if(this.firstLaunchTime <= 0) {
            this.firstLaunchTime = this.startMillis;
            AutopilotSettings.saveSessionStartTime(this.context, this.firstLaunchTime);
        }

        Logger3.info("AutopolitSessionMgr", "startSession(), notify session start");
        // A null context skips only the broadcast; the settings calls above still receive it.
        if(this.context != null) {
            Intent sessionIntent = new Intent("net.vallara.autopilot.SESSION_START");
            sessionIntent.setPackage(this.context.getPackageName());
            this.sendBroadcast(sessionIntent);
        }

        // The listeners are iterated over a copy, so a listener that adds another during
        // notification does not cause a ConcurrentModificationException. Null entries are skipped.
        Iterator<SessionStartListener> startListenerIterator = new ArrayList<SessionStartListener>(this.startListeners).iterator();
        while(startListenerIterator.hasNext()) {
            SessionStartListener listener = startListenerIterator.next();
            if(listener != null) {
                listener.onSessionStart();
            }
        }

        Logger3.info("AutopolitSessionMgr", "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    public final synchronized void endSession() {
        Logger3.info("AutopolitSessionMgr", "endSession(), start, thread id = " + Thread.currentThread().getId());
        this.activeCount = 0;
        if(!this.usageInitialized) {
            AutopilotSettings.markUsageInitialized(this.context);
            this.usageInitialized = true;
        }

        this.sessionEndTime = System.currentTimeMillis();
        AutopilotSettings.saveSessionEndTime(this.context, this.sessionEndTime);
        // The division is done on longs before the float conversion, so fractions are dropped.
        // Example: 2999 ms counts as 2 seconds. If no session was started, startMillis is 0 and
        // the whole epoch time is counted.
        float lastSessionUsageTime = (this.sessionEndTime - this.startMillis) / 1000L;
        this.totalUsageSeconds += lastSessionUsageTime;
        AutopilotSettings.saveTotalUsage(this.context, this.totalUsageSeconds);
        Logger3.info("AutopolitSessionMgr", "saveSessionInfo(), totalUsageMillis: " + this.totalUsageSeconds + ", sessionDuration:" + lastSessionUsageTime);
        this.sessionActive = false;
        Logger3.info("AutopolitSessionMgr", "endSession(), notify session end");
        Intent sessionIntent = new Intent("net.vallara.autopilot.SESSION_END");
        // Unlike startSession, there is no null check here, so a null context throws.
        sessionIntent.setPackage(this.context.getPackageName());
        this.sendBroadcast(sessionIntent);
        Iterator<SessionEndListener> endListenerArrayList = new ArrayList<SessionEndListener>(this.endListeners).iterator();
        while(endListenerArrayList.hasNext()) {
            SessionEndListener endListener = endListenerArrayList.next();
            endListener.onSessionEnd();
        }

        Logger3.info("AutopolitSessionMgr", "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    public final void addStartListener(SessionStartListener startListener) {
        this.startListeners.add(startListener);
    }

    public final void addEndListener(SessionEndListener endListener) {
        this.endListeners.add(endListener);
    }

    /**
     * Returns 0 before the first start. The elapsed time is rounded to the nearest second: for
     * example, 2500 ms gives (2500+500)/1000 = 3.
     */
    public final double getSessionDuration() {
        if(this.startMillis == 0) {
            return 0;
        }

        // rounded to whole seconds
        return (System.currentTimeMillis() - this.startMillis + 500L) / 1000L;
    }

    /**
     * Any exception from sendBroadcast is printed and swallowed, so session bookkeeping goes on.
     */
    private void sendBroadcast(Intent intent) {
        try {
            this.context.sendBroadcast(intent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public interface SessionStartListener {
        void onSessionStart();
    }

    public interface SessionEndListener {
        void onSessionEnd();
    }
}
