/*
 * Keeps one ongoing notification of quick-action toggles in step with a stored on/off setting, and
 * turns taps on its buttons into feature launches, analytics events and redraws. The private
 * constructor watches the toggle setting, the language setting and the user-init and session-end
 * broadcasts, and also schedules a fallback refresh 20 seconds later. setEnabled registers or
 * removes one receiver for the click and progress actions, and adds or removes the screen
 * listener. Every redraw goes through updateNotification, which uses buildNotification to rebuild
 * the notification from the shared boostState and posts it under one fixed id; disabling and the
 * language observer cancel that same id. Push mode lasts for one build only: buildNotification
 * clears it and queues an ordinary redraw five seconds later.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.support.v4.app.NotificationCompat;

import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.module.userpresent.UserPresentPlacementProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Implements the screen listener so that redraws on screen-on can be rate-limited. The constructor
 * is private, so getInstance is the only way to obtain an instance.
 */
public class NotificationToggleManager implements ScreenStateMonitor2.ScreenStateListener {
    /**
     * Used as both the name and the description of the "toggle" and "push" channels.
     */
    private static final CharSequence toggleTitle;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-constructed instance.
     */
    private static volatile NotificationToggleManager instance;

    static {
        String name;
        name = "Notification Toggle";
        toggleTitle = name;
    }

    /**
     * Non-null exactly while a receiver registered by setEnabled(true) is live. Disabling sets it
     * back to null so that a later enable registers a fresh one.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Elapsed-realtime timestamp of the last click that isRecentClick accepted. It starts at 0.
     */
    private long lastClickTime;
    /**
     * Both channels are created lazily in buildNotification on Android O and later. They are
     * cached so each is created at most once per instance.
     */
    private NotificationChannel toggleChannel;
    private NotificationChannel pushChannel;
    /**
     * Holds the last value applied by setEnabled. Receivers and observers check it so that
     * callbacks arriving after a disable do nothing.
     */
    boolean enabled;
    private boolean simpleMode = false;  // 通知栏模式，去掉 Logo bar
    public boolean pushMode = false;     // 置顶通知模式
    /**
     * Only markPendingUpdate sets this; nothing in this class clears it.
     */
    public boolean pendingUpdate;
    /**
     * Re-enables battery refreshing 5 seconds after a CPU cooler action. The pending copy is
     * removed before reposting, so repeated actions push the reset further out.
     */
    Runnable resetFlagTask = new Runnable() {
        @Override
        public void run() {
            boostState.batteryRefreshDisabled = false;
        }
    };
    /**
     * Posted one second after each notify. updateNotification removes any pending copy first, so a
     * burst of redraws clears the bitmap cache only once, after the last one.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            viewFactory.clearBitmapCache();
        }
    };
    /**
     * Posted 5 seconds after a push-mode build. Because pushMode has been reset to false by then,
     * the redraw uses the normal layout.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };
    /**
     * Handler() binds to the looper of the thread running the constructor, so the first
     * getInstance call must happen on a thread that has a looper.
     */
    Handler handler = new Handler();
    /**
     * Replaced on every buildNotification call. refreshTask and the disable path free its cached
     * bitmaps.
     */
    private RemoteViewsProvider viewFactory;
    /**
     * Records the last screen state delivered to onScreenStateChanged.
     */
    private boolean refreshEnabled = true;
    /**
     * Wall-clock time of the last refresh triggered by screen-on. Because it starts at 0, the
     * first screen-on always passes the throttle.
     */
    private long lastRefreshTime;

    /**
     * On the first call this runs the constructor, which registers observers and receivers and
     * posts a delayed task, so that first call must be made on a looper thread.
     */
    public static NotificationToggleManager getInstance() {
        if (instance == null) {
            synchronized (NotificationToggleManager.class) {
                if (instance == null) {
                    instance = new NotificationToggleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shared model for the notification. The view factories read it, and the receivers in
     * setEnabled update it before redrawing.
     */
    public NotificationToggleData boostState = new NotificationToggleData();

    /**
     * Only stores the ids and does not redraw; the change appears on the next updateNotification.
     */
    public final void updateProgress(int... progress) {
        boostState.setToggleIds(progress);
    }

    private NotificationToggleManager() {
        // region 初始化机制
        AppContext.getContext().getContentResolver().registerContentObserver(SettingProvider.getUriForPath(AppContext.getContext(), "PATH_NOTIFICATION_TOGGLE_SWITCH"), true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setEnabled(SettingProvider.isNotificationToggleOpened2(AppContext.getContext()));
            }
        });
        // Applies the current setting straight away instead of waiting for the first change
        // callback.
        setEnabled(SettingProvider.isNotificationToggleOpened2(AppContext.getContext()));
        // When either language key changes while the toggle is enabled, the notification is
        // cancelled. Nothing here posts it again; the next updateNotification call draws it with
        // the new state.
        SettingsStore.registerObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (!enabled) {
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(103912);
                }
            }
        }, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");

        // A one-shot receiver. It is registered only when user init completes outside a session,
        // and it unregisters itself after its first delivery.
        BroadcastReceiver sessionEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setEnabled(SettingProvider.isNotificationToggleOpened2(AppContext.getContext()));
                if (enabled) {
                    boostState.refreshData();
                    updateNotification();
                }
                context.unregisterReceiver(this);
            }
        };
        // A one-shot receiver for user-init completion. If a session is already running it syncs
        // and redraws at once; otherwise it hands off to sessionEndReceiver. Either way it
        // unregisters itself afterwards.
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent returns before unregisterReceiver is reached, so the receiver
                // stays registered for the next broadcast.
                if (intent == null) {
                    return;
                }
                if (FrameworkSessionHelper.isSessionStart()) {
                    setEnabled(SettingProvider.isNotificationToggleOpened2(AppContext.getContext()));
                    if (enabled) {
                        boostState.refreshData();
                        updateNotification();
                    }
                } else {
                    String action = "net.vallara.autopilot.SESSION_END";
                    AppContext.getContext().registerReceiver(sessionEndReceiver, new IntentFilter(action));
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter("net.vallara.autopilot.USER_INIT_COMPLETE"));
        // A fallback refresh 20 s (20 * 1000 ms) after construction. It runs whether or not the
        // broadcasts above have arrived, and only redraws if the toggle is enabled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    boostState.refreshData();
                    updateNotification();
                }
            }
        }, 20 * 1000);
        // endregion
    }

    /**
     * Chooses the view factory first. ToggleNotificationViewImpl is used when boostState has a
     * non-empty bubble feature or push mode is set; otherwise NotificationToggleViews is used with
     * simpleMode. The method then picks a channel, wires the RemoteViews into the builder and sets
     * the click intent.
     */
    private Notification buildNotification() {
        if (!TextUtils.isEmpty(ToggleRecommendations.getBubbleFeature(boostState)) || pushMode) {
            viewFactory = new ToggleNotificationViewImpl(boostState, pushMode);
        } else {
            viewFactory = new NotificationToggleViews(boostState, simpleMode);
        }

        NotificationCompat.Builder builder;
        // From Android O a builder needs a channel id, so the channel is created before the
        // builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (toggleChannel == null) {
                toggleChannel = new NotificationChannel("toggle", toggleTitle, NotificationManager.IMPORTANCE_DEFAULT);
                // Clearing the sound keeps the default-importance channel silent while the ongoing
                // notification is reposted.
                toggleChannel.setSound(null, null);
                toggleChannel.setDescription(toggleTitle.toString());
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(toggleChannel);
                }
            }
            // The high-importance "push" channel is created only the first time a push-mode build
            // happens.
            if (pushMode && pushChannel == null) {
                pushChannel = new NotificationChannel("push", toggleTitle, NotificationManager.IMPORTANCE_HIGH);
                pushChannel.setDescription(toggleTitle.toString());
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(pushChannel);
                }
            }
            if (pushMode) {
                builder = new NotificationCompat.Builder(AppContext.getContext(), "push");
            } else {
                builder = new NotificationCompat.Builder(AppContext.getContext(), "toggle");
            }
        } else {
            // Before Android O the builder is created without a channel id.
            builder = new NotificationCompat.Builder(AppContext.getContext());
        }
        RemoteViews remoteViews = viewFactory.getRemoteViews();
        // simpleMode hides the logo bar in the collapsed view only; the expanded view below shows
        // it again.
        if (simpleMode) {
            remoteViews.setViewVisibility(AppResources.ViewIds.logo_bar, View.GONE);
        }
        builder.setSmallIcon(AppResources.DrawableRes.ic_notification).setContent(remoteViews).setOngoing(true);
        // A fixed `when` of 0 keeps the timestamp identical across rebuilds instead of using each
        // build time.
        builder.setWhen(0L);
        // Big content views and priority need API 16. Any exception in this block is logged, and
        // the notification is still built with whatever was set before the failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (simpleMode) {
                    // The views are cloned so that making the logo visible in the expanded view
                    // does not undo hiding it in the collapsed one.
                    RemoteViews newRemoteViews = remoteViews.clone();
                    newRemoteViews.setViewVisibility(AppResources.ViewIds.logo_bar, View.VISIBLE);
                    builder.setCustomBigContentView(newRemoteViews);
                }

                // maximum priority
                builder.setPriority(2);
                // In push mode, defaults of 1 (Notification.DEFAULT_SOUND) let this build make a
                // sound and the tap sends ACTION_CLICK_PUSH. pushMode is reset here, so
                // notifyTask, posted 5 s later, reposts the regular layout.
                if (pushMode) {
                    builder.setDefaults(1);
                    builder.setContentIntent(createActionIntent("notification_toggle.ACTION_CLICK_PUSH"));
                    pushMode = false;
                    handler.postDelayed(notifyTask, 5 * 1000);
                } else if (ToggleRecommendations.hasPendingFeature()) {
                    builder.setContentIntent(createActionIntent("notification_toggle.ACTION_CLICK_BUBBLE"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("NotificationToggleManager", "builder.setPriority(NotificationCompat.PRIORITY_MAX) EXCEPTION");
            }
        }

        return builder.build();
    }

    /**
     * The intent is limited to this app's package. Request code 0 is shared, but intents with
     * different actions are not equal, so each action gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extras of a matching intent that already exists.
     */
    private static PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(AppContext.getContext().getPackageName());
        return PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    /**
     * Posts the notification unless a pending bubble is still live. Outside push mode it also
     * clears both pending features, then calls notify under the fixed id and schedules the
     * one-second cache clear.
     */
    public void updateNotification() {
        // Example: pushMode is false and pendingFeature is set and not yet expired, so the call
        // returns without posting and the current notification stays. Once the bubble expires, the
        // next call clears pendingFeature and redraws.
        if (!pushMode && ToggleRecommendations.hasPendingFeature() && !ToggleRecommendations.isBubbleExpired(ToggleRecommendations.pendingFeature)) {
            return;
        }
        if (!pushMode) {
            ToggleRecommendations.pendingFeature = "";
            TogglePushHelper.pendingPushFeature = "";
        }
        // Cancels a pending cache clear so it cannot run while a new notification is being built.
        handler.removeCallbacks(refreshTask);
        NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // A failed notify is printed and ignored; the cache clear is still scheduled afterwards.
        try {
            notificationManager.notify(103912, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(refreshTask, 1 * 1000);
    }

    /**
     * Applies the enabled state. Enabling refreshes data, registers the action receiver once and
     * listens for screen changes; disabling unregisters the receiver, frees bitmaps, cancels the
     * notification and stops listening.
     */
    private void setEnabled(boolean isEnable) {
        if (isEnable) {
            // The first-view event is logged at most once, because the flag it sets is persisted.
            // This check runs on every enabled call, even when the state has not changed.
            SettingsStore settings = SettingsStore.createWithName(AppContext.getContext(), "optimizer_toggle_for_flurry");
            if (!settings.getBoolean("PREF_KEY_TOGGLE_HAVE_OPENED", false)) {
                settings.putBoolean("PREF_KEY_TOGGLE_HAVE_OPENED", true);
                Analytics.logEvent("FirstStart_ToggleIcon_Viewed");
            }
        }

        // Returns early when nothing changed, so repeated observer callbacks do not register the
        // receiver or the listener twice.
        if (isEnable == enabled) {
            return;
        }
        enabled = isEnable;
        Logger.debug("NotificationToggleManager", "enableNotificationToggle() isEnable = " + isEnable);

        if (isEnable) {
            boostState.refreshData();
            // The receiver is built and registered only when none is live, which is exactly what
            // the disable path arranges by resetting the field to null.
            if (actionReceiver == null) {
                actionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        if (!enabled) {
                            return;
                        }
                        String action = intent.getAction();
                        if (TextUtils.isEmpty(action)) {
                            return;
                        }

                        // Ads are preloaded for the four feature clicks. Hours are converted to
                        // milliseconds, for example 2 h * 60 * 60 * 1000 = 7,200,000 ms. This step
                        // runs before the click debounce, so a debounced double tap still triggers
                        // the preload.
                        List<String> list = Arrays.asList("notification_toggle.ACTION_CLICK_BOOST", "notification_toggle.ACTION_CLICK_BATTERY",
                                "notification_toggle.ACTION_CLICK_CLEAN", "notification_toggle.ACTION_CLICK_CPU");
                        if (action != null && list.contains(action)) {
                            long intervalHours = PromoteHelper.getPreloadIntervalHours() * 60 * 60 * 1000;
                            long durationHours = PromoteHelper.getPreloadDurationHours() * 60 * 60 * 1000;
                            AdPreloadManager.getInstance().preload("Toggle_BoostDone", 1, intervalHours, durationHours);
                            AdPreloadManager.getInstance().preload("Toggle_AfterBoostDone", 2, intervalHours, durationHours);
                        }

                        // The first switch handles clicks. Every case except bubble and push is
                        // guarded by isRecentClick, and each records the click time before acting.
                        switch (action) {
                            case "notification_toggle.ACTION_CLICK_HOME":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade
                                    // before the feature screen opens.
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    NotificationToggleLauncher.prepare();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Home");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_BOOST":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    CleanExpireChecker.getInstance();
                                    // When the last clean is outside the clean interval, the boost
                                    // for the current session is marked not valid.
                                    if (!CleanExpireChecker.isWithinCleanInterval()) {
                                        NormalBoostProvider.setCleanValidInCurrentSession(false);
                                    }
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchMemoryBoost();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Boost");
                                    NotificationToggleTracker.reportToggleClicked("boost");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_CLEAN":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    // 120000 ms is two minutes since the last real clean ended;
                                    // beyond that, the session's junk-clean result is marked not
                                    // valid.
                                    if (System.currentTimeMillis() - JunkCleanPrefs.getRealCleanInSessionEndTime() > 120000L) {
                                        JunkCleanPrefs.setCleanValidInSession(false);
                                    }
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchJunkClean();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Clean");
                                    NotificationToggleTracker.reportToggleClicked("clean");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_CPU":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchCpuCooler();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Cpu");
                                    NotificationToggleTracker.reportToggleClicked("cpu");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_BATTERY":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    BatterySaverContentProvider.setCleanValidInCurrentSession(false);
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchBatterySaver();

                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Battery");
                                    NotificationToggleTracker.reportToggleClicked("battery");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_WIFI":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    // Flips Wi-Fi from the cached state. The cache and the
                                    // notification change only when setWifiEnabled reports
                                    // success; otherwise the Wi-Fi state-change branch below keeps
                                    // the cache in step later.
                                    boolean isEnabled = boostState.wifiEnabled;
                                    WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    if (wifiManager != null && wifiManager.setWifiEnabled(!isEnabled)) {
                                        boostState.wifiEnabled = !isEnabled;
                                        updateNotification();
                                    }
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Wifi");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_KEYBOARD":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchOpenKeyboard();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Keyboard");
                                    RemoteConfig.reportValue("Toggle", "noti_toggle_keyboard_clicked");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_MIRROR":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();

                                    NotificationToggleLauncher.launchOpenMirror();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Mirror");
                                    RemoteConfig.reportValue("Toggle", "noti_toggle_mirror_clicked");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_CAMERA":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();
                                    NotificationToggleLauncher.launchOpenCamera();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Camera");
                                    RemoteConfig.reportValue("Toggle", "noti_toggle_camera_clicked");
                                }
                                break;
                            case "notification_toggle.ACTION_CLICK_CLOSE":
                                if (!isRecentClick()) {
                                    TogglePushHelper.recordClickTime();
                                    AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                                    markPendingUpdate();

                                    NotificationToggleLauncher.launchClose();
                                    Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Close");
                                    RemoteConfig.reportValue("Toggle", "noti_toggle_close_clicked");
                                }

                                break;
                            // Not debounced. pendingFeature is cleared before updateNotification
                            // so the live-bubble check there does not block the redraw.
                            case "notification_toggle.ACTION_CLICK_BUBBLE":
                                TogglePushHelper.recordClickTime();
                                AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                                markPendingUpdate();
                                NotificationToggleLauncher.launchBubble();
                                ToggleRecommendations.pendingFeature = "";
                                updateNotification();
                                break;

                            // Stores the push click time and clears both pending features. No
                            // redraw happens here; notifyTask or a later update draws the
                            // notification.
                            case "notification_toggle.ACTION_CLICK_PUSH":
                                TogglePushHelper.recordClickTime();
                                SettingsStore.getInstance().putLong("TOGGLE_FLOAT_PUSH_CLICK", System.currentTimeMillis());
                                markPendingUpdate();
                                NotificationToggleLauncher.launchPush();
                                ToggleRecommendations.pendingFeature = "";
                                TogglePushHelper.pendingPushFeature = "";
                                break;
                        }

                        // A second switch on the same action. Click actions match none of its
                        // cases, and the progress actions below match none of the first switch.
                        switch (action) {
                            case "notification_toggle.ACTION_BOOST_SCAN":
                                // -1 means the broadcast carried no percent, so the percent is
                                // recomputed from boostState instead.
                                int percent = intent.getIntExtra("EXTRA_BOOST_SCAN_PERCENT", -1);
                                if (percent != -1) {
                                    // Within an hour of a real boost, a scan result is kept
                                    // strictly below the alarm threshold. Example: threshold 80
                                    // and scan 85 give 80 - nextInt(3) - 1, which is 77, 78 or 79.
                                    if (System.currentTimeMillis() - NormalBoostProvider.getRealCleanTime() < 60 * 60 * 1000) {
                                        int targetAlarmPercent = NotificationToggleData.getBoostAlarmThreshold();
                                        if (percent >= targetAlarmPercent) {
                                            percent = targetAlarmPercent - new Random().nextInt(3) - 1;
                                        }
                                    }
                                    boostState.setBoostPercent(percent);
                                    updateNotification();
                                } else {
                                    boostState.refreshBoostPercent();
                                    updateNotification();
                                }
                                break;
                            case "notification_toggle.ACTION_BOOST_DONE":
                                int afterBoostPercent = intent.getIntExtra("EXTRA_BOOST_SCAN_PERCENT", -1);
                                if (afterBoostPercent != -1) {
                                    int alarmPercent = NotificationToggleData.getBoostAlarmThreshold();
                                    if (afterBoostPercent >= alarmPercent) {
                                        // Unlike the scan case, the result here can equal the
                                        // threshold. Example: threshold 80 and percent 90 give 80
                                        // - nextInt(3), which is 78, 79 or 80.
                                        afterBoostPercent = alarmPercent - new Random().nextInt(3);
                                    }
                                    boostState.setBoostPercent(afterBoostPercent);
                                    updateNotification();
                                } else {
                                    boostState.refreshBoostPercent();
                                    updateNotification();
                                }
                                break;
                            case "notification_toggle.ACTION_BATTERY_SAVE_DONE":
                                boostState.refreshBatteryAlarm();
                                updateNotification();
                                break;
                            // Passes true to refreshJunkAlarm after a junk clean completes, then
                            // redraws.
                            case "notification_toggle.ACTION_JUNK_CLEAN_DONE":
                                boostState.refreshJunkAlarm(true);
                                updateNotification();
                                break;
                            case "notification_toggle.ACTION_CPU_COOLER_NOTIFY":
                            case "notification_toggle.ACTION_CPU_COOLER_DONE":
                                // Sets the temperature one below the CPUAlarm config value (45 by
                                // default, giving 44). Battery refreshing is then paused for 5 s
                                // through resetFlagTask.
                                boostState.cpuTemperature = ConfigManager.getInt(45, new String[]{"Application", "Modules", "Toggle", "CPUAlarm"}) - 1;
                                updateNotification();
                                boostState.batteryRefreshDisabled = true;
                                handler.removeCallbacks(resetFlagTask);
                                handler.postDelayed(resetFlagTask, 5 * 1000);
                                break;
                            // Without the Wi-Fi state permission the broadcast is ignored.
                            // ENABLING counts as on and DISABLING as off, a redraw happens only
                            // when the cached flag actually flips, and other states are ignored.
                            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                                if (AccessibilityUtils.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                                    WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    if (wifiManager == null) {
                                        break;
                                    }
                                    int state = wifiManager.getWifiState();
                                    switch (state) {
                                        case WifiManager.WIFI_STATE_DISABLED:
                                        case WifiManager.WIFI_STATE_DISABLING:
                                            if (boostState.wifiEnabled) {
                                                boostState.wifiEnabled = false;
                                                updateNotification();
                                            }
                                            break;
                                        case WifiManager.WIFI_STATE_ENABLED:
                                        case WifiManager.WIFI_STATE_ENABLING:
                                            if (!boostState.wifiEnabled) {
                                                boostState.wifiEnabled = true;
                                                updateNotification();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                };

                // Lists every action the receiver reacts to, together with the system Wi-Fi state
                // broadcast.
                IntentFilter actions = new IntentFilter();
                actions.addAction("notification_toggle.ACTION_CLICK_HOME");
                actions.addAction("notification_toggle.ACTION_CLICK_BOOST");
                actions.addAction("notification_toggle.ACTION_CLICK_CPU");
                actions.addAction("notification_toggle.ACTION_CLICK_BUBBLE");
                actions.addAction("notification_toggle.ACTION_CLICK_PUSH");
                actions.addAction("notification_toggle.ACTION_CLICK_BATTERY");
                actions.addAction("notification_toggle.ACTION_CLICK_FLASHLIGHT");
                actions.addAction("notification_toggle.ACTION_CLICK_WIFI");
                actions.addAction("notification_toggle.ACTION_CLICK_CAMERA");
                actions.addAction("notification_toggle.ACTION_CLICK_KEYBOARD");
                actions.addAction("notification_toggle.ACTION_CLICK_MIRROR");
                actions.addAction("notification_toggle.ACTION_CLICK_CLOSE");
                actions.addAction("notification_toggle.ACTION_CLICK_CLEAN");
                actions.addAction("notification_toggle.ACTION_BOOST_DONE");
                actions.addAction("notification_toggle.ACTION_BOOST_SCAN");
                actions.addAction("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
                actions.addAction("notification_toggle.ACTION_CPU_COOLER_DONE");
                actions.addAction("notification_toggle.ACTION_BATTERY_SAVE_DONE");
                actions.addAction("notification_toggle.ACTION_JUNK_CLEAN_DONE");
                actions.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // From Android 13 the receiver is registered as not exported, so only broadcasts
                // from inside the app, such as the package-scoped PendingIntents, reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AppContext.getContext().registerReceiver(actionReceiver, actions, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    AppContext.getContext().registerReceiver(actionReceiver, actions);
                }
                // The first draw is posted to the handler rather than run inline; it happens only
                // when a new receiver was just registered.
                handler.post(this::updateNotification);
            }
            // The listener is added on every transition to enabled and removed on every transition
            // to disabled.
            ScreenStateMonitor2.getInstance().addListener(this);
        } else {
            // Unregistering is wrapped in a try block and any failure is only printed; the field
            // is reset to null either way.
            if (actionReceiver != null) {
                try {
                    AppContext.getContext().unregisterReceiver(actionReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                actionReceiver = null;
            }
            if (viewFactory != null) {
                viewFactory.clearBitmapCache();
            }
            // Cancels the same fixed id that updateNotification posts under, which removes the
            // ongoing notification.
            NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(103912);
            }
            ScreenStateMonitor2.getInstance().removeListener(this);
        }
    }

    /**
     * Sets the flag only while the user is not yet marked as present.
     */
    final void markPendingUpdate() {
        if (!UserPresentPlacementProvider.isUserPresented()) {
            pendingUpdate = true;
        }
    }

    /**
     * Returns true if the previous accepted click was less than 200 ms ago. Rejected clicks do not
     * move lastClickTime. Example: taps at 0, 150 and 300 ms are accepted, rejected and accepted,
     * because 300 is measured from 0.
     */
    final boolean isRecentClick() {
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastClickTime;
        if (0 < interval && interval < 200) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Screen-off only records the state. Screen-on refreshes at most once per RefreshTimeLimit
     * seconds (5 by default): turning the screen on at t and again at t+3 s skips the second
     * refresh, while t+6 s refreshes.
     */
    @Override
    public final void onScreenStateChanged(boolean isScreenOn) {
        refreshEnabled = isScreenOn;
        if (isScreenOn) {
            long now = System.currentTimeMillis();
            if (now - lastRefreshTime >= ConfigManager.getInt(5,
                    new String[]{"Application", "Modules", "Toggle", "RefreshTimeLimit"}) * 1000) {
                lastRefreshTime = now;
                boostState.refreshData();
                updateNotification();
            }
        }
    }
}
