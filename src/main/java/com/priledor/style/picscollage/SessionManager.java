/*
 * Tracks app sessions in a process-wide singleton from counts of started activities. The first
 * started activity opens a session: it bumps the stored session count to form the id, records the
 * first start time, logs analytics and, when notification is enabled, sends start broadcasts and a
 * content URI change. When the count returns to zero, a home or back press ends the session at
 * once. Otherwise a timer or alarm, chosen by config, ends it after a timeout unless another
 * activity starts first. Ending adds the session's seconds to the stored total and sends matching
 * end notifications.
 */
package com.priledor.style.picscollage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public final class SessionManager {
    /**
     * Actions sent by startSession and endSession2 and handled by SessionBroadcastHelper's
     * receiver.
     */
    static final String SESSION_START = "hs.app.session.SESSION_START";
    static final String SESSION_END = "hs.app.session.SESSION_END";

    private static final String EXTRA_SESSION_ID = "hs.app.session.SESSION_ID";

    private static final String PREF_KEY_FIRST_SESSION_START_TIME = "hs.app.session.first_session_start_time";
    private static final String PREF_KEY_LAST_SESSION_END_TIME = "hs.app.session.last_session_end_time";
    private static final String PREF_KEY_LAST_VERSION_INFO = "hs.app.session.LAST_VERSION_INFO";
    private static final String PREF_KEY_TOTAL_SESSION_COUNT = "hs.app.session.total_session_count";
    private static final String PREF_KEY_TOTAL_USAGE_SECONDS = "hs.app.session.total_usage_seconds";

    /**
     * Action of the alarm that ends a session after the timeout; the intent is limited to this
     * package.
     */
    private static final String PENDING_SESSION_END_ACTION = "hs.app.session.PENDING_SESSION_END";

    private static final String TAG = "SessionMgr";

    private static SessionManager instance = null;
    /**
     * Its receiver is registered while any activity is started; its homeKeyPressed flag is reset
     * at each return to the foreground and read when the count reaches zero.
     */
    private ScreenStateMonitor homeKeyMonitor;
    /**
     * Number of started activities: 0 to 1 starts a session, a return to 0 triggers end handling,
     * and the value is clamped so it never goes below zero.
     */
    private int activityCount;
    /**
     * Version info is written once per instance, at the first session end.
     */
    private boolean versionInfoSaved;

    private AlarmManager alarmManager;
    private PendingIntent pendingSessionEnd;
    private RepeatingTask timer;

    public Context context;

    public boolean sessionActive = false;

    public int sessionId; // session id

    public long sessionStartTime;  // timestamp
    public long firstSessionStartTime;
    public long lastSessionEndTime;
    /**
     * Sum of whole seconds over all ended sessions, persisted as a float.
     */
    public float totalUsageSeconds; // total usage time

    /**
     * Also serves as the lock object around the notification decisions in startSession and
     * endSession2.
     */
    public Boolean sessionNotifyEnabled = true; // session notify enabled flag
    /**
     * Non-null after a start whose notifications were suppressed; cleared on each notifying start
     * and on every end.
     */
    public Object deferredNotification = null; // set when the session start notification was held back

    /**
     * The remote test the organizer's screens take part in during this session: its autopilot
     * topic (key), the flag that turns it on (value), and the topic events the screens log. session
     * stays null until a test is set, and callers then skip the test.
     */
    public static final class SessionData {
        private final String key;
        private final String value;

        public SessionData(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getSource() {
            return "detail_viewed";
        }

        public String getTrackId() {
            return "detail_shown";
        }

        public String getClickId() {
            return "detail_clicked";
        }

        public String getAdId() {
            return "detail_ad_shown";
        }
    }

    public SessionData session;


    /**
     * Loads persisted times and totals, defaulting to zero when absent, and registers the session
     * receiver; getInstance runs this once.
     */
    private SessionManager(Context context) {
        this.context = context;

        firstSessionStartTime = SettingsStore.getInstance(context).getLongOrZero(PREF_KEY_FIRST_SESSION_START_TIME);
        lastSessionEndTime = SettingsStore.getInstance(context).getLongOrZero(PREF_KEY_LAST_SESSION_END_TIME);
        totalUsageSeconds = SettingsStore.getInstance(context).store.getFloat(PREF_KEY_TOTAL_USAGE_SECONDS, 0.0f);

        // OS home key event
        homeKeyMonitor = new ScreenStateMonitor(context);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        timer = new RepeatingTask();
        Intent intent = new Intent(PENDING_SESSION_END_ACTION);
        intent.setPackage(context.getPackageName());
        // Request code 0 with an identical intent yields a matching PendingIntent, so the cancel
        // calls in onActivityStart3 and endSession2 remove an alarm set here.
        pendingSessionEnd = PendingIntent.getBroadcast(context, 0, intent, 0);

        // register session's broadcast receiver
        SessionBroadcastHelper.register(context);
    }

    /**
     * Lazily creates the single instance under the class lock using AppContext's context.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Cancels any pending timeout end first, so coming back within the timeout keeps the current
     * session. Only the 0 to 1 transition registers the home receiver and calls startSession. If
     * the previous session is still active, startSession logs a duplicate and returns, so that
     * session simply continues.
     */
    public final synchronized void onActivityStart3() {
        Logger4.debug(TAG, "onActivityStart(), start, activity = " + null +
                ", thread id = " + Thread.currentThread().getId());
        try {
            // A fresh timer replaces the cancelled one for use at the next stop.
            timer.cancel();
            timer = new RepeatingTask();
            alarmManager.cancel(pendingSessionEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activityCount == 0) {
            // register home key listener
            ScreenStateMonitor monitor = homeKeyMonitor;
            // Reset so a home press from the previous background period does not end the new
            // session at once.
            monitor.homeKeyPressed = false;
            if (monitor.receiver == null) {
                monitor.receiver = new ScreenStateMonitor.HomeKeyReceiver(monitor);
            }
            monitor.context.getApplicationContext().registerReceiver(monitor.receiver, monitor.filter);

            Logger4.debug(TAG, "onActivityStart(), application goes to front, " +
                    "current time: " + SystemClock.elapsedRealtime() +
                    ", thread id = " + Thread.currentThread().getId());
            startSession();
        }

        activityCount++;

        Logger4.debug(TAG, "onActivityStart(), end(), activityCounter = " + activityCount +
                ", thread id = " + Thread.currentThread().getId());
    }

    private void startSession() {
        if (sessionActive) {
            Logger4.warn(TAG, "startSession(), " + "duplicated session START!, "
                    + "thread id = " + Thread.currentThread().getId());
            return;
        }

        sessionActive = true;

        Logger4.debug(TAG, "startSession(), start, thread id = " + Thread.currentThread().getId());

        sessionStartTime = System.currentTimeMillis();
        // The count is incremented and committed before any notification, for example stored 41
        // gives sessionId 42 for this and later reads.
        sessionId = SettingsStore.getInstance(context).getIntOrDefault(PREF_KEY_TOTAL_SESSION_COUNT, 0) + 1;
        SettingsStore.getInstance(context).commitInt(PREF_KEY_TOTAL_SESSION_COUNT, sessionId);
        Logger4.debug(TAG, "loadSessionInfo(), session id = " + sessionId);

        // Only the first session ever, with no stored value, records its start time.
        if (firstSessionStartTime <= 0) {
            firstSessionStartTime = sessionStartTime;
            SettingsStore.getInstance(context).commitLong(PREF_KEY_FIRST_SESSION_START_TIME, firstSessionStartTime);
        }

        Analytics3.logStart();
        long timeOfInstall = InstallTimeHelper.getInstallTime();
        if (timeOfInstall != 0) {
            // Whole days since install at 86,400,000 ms per day, for example 50 hours gives 2. On
            // days 0 to 2, an event named with the day number is logged once per day, tracked by
            // the stored last day (default -1).
            long days = (System.currentTimeMillis() - timeOfInstall) / 86400000L;
            boolean isWithin3Days = days >= 0 && days <= 2;
            Log.d("AppFlyer","After Install time days : " + days);
            if (isWithin3Days) {
                long lastSessionDay = SettingsStore.getInstance().getLong("lib_app_active_on_day", -1L);
                if (days > lastSessionDay) {
                    String eventName = "lib_app_active_on_day";

                    Log.d("AppFlyer","logEventToAppsFlyer : name = " + eventName + ", value = " + days);
                    Analytics3.logEventToAppsFlyer(eventName + days,null);
                    SettingsStore.getInstance().putLong("lib_app_active_on_day", days);
                }
            }
        }

        // With notification disabled, the start is only remembered in deferredNotification, not
        // broadcast.
        synchronized (sessionNotifyEnabled) {
            if (sessionNotifyEnabled) {
                Logger4.debug(TAG, "startSession(), notify session start, action: " + SESSION_START);

                // send broadcast for internal session
                Intent intent = new Intent(SESSION_START);
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_SESSION_ID, sessionId);
                sendSessionBroadcast(intent);
                // send broadcast for diverse internal session
                if (!ConfigManager.getBoolean(false, new String[]{"libCommons", "DiverseSession", "AppManageDiverseSession"})) {
                    Intent hdDiverseStartIntent = new Intent("hs.diverse.session.SESSION_START");
                    hdDiverseStartIntent.setPackage(context.getPackageName());
                    sendSessionBroadcast(hdDiverseStartIntent);
                }

                // notify the session id to the observers of framework session provider
                context.getContentResolver().notifyChange(
                        Uri.parse("content://" + context.getPackageName() + ".framework_session/start")
                                .buildUpon().appendEncodedPath(String.valueOf(sessionId)).build(),
                        null
                );

                deferredNotification = null;
            } else {
                deferredNotification = new Object();
            }
        }

        Logger4.debug(TAG, "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    /**
     * At zero, an explicit home or back press ends the session now. Otherwise the end is scheduled
     * after the configured Timeout seconds (default 10): by alarm when TriggerType is 1, otherwise
     * by the in-process timer. Any exception while scheduling is ignored.
     */
    public final synchronized void onActivityStop3(boolean isBackPressed) {
        Logger4.debug(TAG, "onActivityStop(), start, activity counter = " + activityCount +
                ", thread id = " + Thread.currentThread().getId());

        activityCount--;
        // Clamping an unmatched stop keeps the next start counted as the 0 to 1 transition.
        if (activityCount < 0) {
            activityCount = 0;
            Logger4.error(TAG, "ERROR: activity count < 0 !!!");
        }

        if (activityCount == 0) {
            // unregister home key listener
            ScreenStateMonitor monitor = homeKeyMonitor;
            // The receiver is unregistered before the home flag is read below; the flag keeps its
            // value.
            if (monitor.receiver != null) {
                try {
                    monitor.context.getApplicationContext().unregisterReceiver(monitor.receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                monitor.receiver = null;
            }
            if (!homeKeyMonitor.homeKeyPressed && !isBackPressed) {
                int timeoutSeconds = ConfigManager.getInt(10, new String[]{"System", "SessionEndConfig", "Timeout"});
                // For example, the default 10 seconds becomes 10,000 ms.
                final int timeoutMilliseconds = timeoutSeconds * 1000;
                try {
                    if (ConfigManager.getInt(0, new String[]{"System", "SessionEndConfig", "TriggerType"}) == 1) {
                        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and may
                        // wake the device to fire.
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeoutMilliseconds, pendingSessionEnd);
                    } else {
                        timer.start(new Runnable() {
                            @Override
                            public void run() {
                                Logger4.debug(TAG, "Trigger Session_end from timer");
                                FrameworkSessionHelper.forceEndSession();
                            }
                        }, timeoutMilliseconds);
                    }
                } catch (Exception e) {
                }
            } else {
                endSession2();
            }
        }
        Logger4.debug(TAG, "onActivityStop(), end, activityCounter = " + activityCount +
                ", isHomeKeyPressed = " + homeKeyMonitor.homeKeyPressed +
                ", isBackPressed = " + isBackPressed +
                ", thread id = " + Thread.currentThread().getId()
        );
    }

    /**
     * Resets the count and marks the session active, so endSession2 always takes its full end path
     * even when no session was running.
     */
    public final synchronized void forceEndSession2() {
        Logger4.debug(TAG, "forceEndSession()");
        activityCount = 0;
        sessionActive = true;
        endSession2();
    }

    private synchronized void endSession2() {
        if (!sessionActive) {
            Logger4.warn(TAG, "endSession(), duplicated session END!");
            return;
        }

        Logger4.debug(TAG, "endSession(), start, thread id = " + Thread.currentThread().getId());

        long now = System.currentTimeMillis();
        // The long division happens before the float conversion, so 12,345 ms yields 12.0 and the
        // fraction is dropped.
        float sessionDuration = (now - sessionStartTime) / 1000L;

        totalUsageSeconds += sessionDuration;
        SettingsStore.getInstance(context).store.putFloat(PREF_KEY_TOTAL_USAGE_SECONDS, totalUsageSeconds);

        lastSessionEndTime = now;
        SettingsStore.getInstance(context).commitLong(PREF_KEY_LAST_SESSION_END_TIME, now);

        Logger4.debug(TAG, "saveSessionInfo(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDuration);

        // Version code, version name and OS release are saved on the first end only.
        if (!versionInfoSaved) {
            AppVersionInfo2 versionInfo = new AppVersionInfo2();
            versionInfo.versionCode = AppVersionInfo.getVersionCode(context);
            versionInfo.appVersion = AppVersionInfo.getVersionName(context);
            versionInfo.osVersion = Build.VERSION.RELEASE;
            SettingsStore.getInstance(context).commitString(PREF_KEY_LAST_VERSION_INFO, versionInfo.toString());
            versionInfoSaved = true;
        }

        Analytics3.logStop();

        // After this point, a later startSession is accepted rather than logged as a duplicate.
        sessionActive = false;

        synchronized (sessionNotifyEnabled) {
            if (sessionNotifyEnabled) {
                Logger4.debug(TAG, "endSession(), notify session end, event: " + SESSION_END);
                // send broadcast for internal session
                Intent intent = new Intent(SESSION_END);
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_SESSION_ID, sessionId);
                sendSessionBroadcast(intent);
                // send broadcast for diverse internal session
                if (!ConfigManager.getBoolean(false, new String[]{"libCommons", "DiverseSession", "AppManageDiverseSession"})) {
                    Intent hdDiverseStopIntent = new Intent("hs.diverse.session.SESSION_END");
                    hdDiverseStopIntent.setPackage(context.getPackageName());
                    sendSessionBroadcast(hdDiverseStopIntent);
                }
                // notify the session id to the observers of framework session provider
                context.getContentResolver().notifyChange(
                        Uri.parse("content://" + context.getPackageName() + ".framework_session/end")
                                .buildUpon().appendEncodedPath(String.valueOf(sessionId)).build(),
                        null
                );
            }

            // Cleared even when notification is disabled, so a suppressed start is dropped when
            // its session ends.
            deferredNotification = null;
        }

        // Cancels any scheduled end so a pending timer or alarm cannot end a later session.
        alarmManager.cancel(pendingSessionEnd);
        timer.cancel();

        Logger4.debug(TAG, "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    /**
     * Broadcast failures are logged and swallowed so the session bookkeeping around them still
     * completes. The action is posted on the EventBus too, for the in-process subscribers.
     */
    public final void sendSessionBroadcast(Intent intent) {
        // Posting comes before sendBroadcast, so in-process subscribers get the action even if the
        // broadcast throws.
        EventBus.post(intent.getAction());
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
