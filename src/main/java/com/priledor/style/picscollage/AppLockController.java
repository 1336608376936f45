/*
 * Drives the app lock as a lazily created singleton: once usage access is granted and at least one
 * app is locked, it listens for screen broadcasts and top-app changes and asks AppLockConfig to
 * show the lock screen when a locked app comes to the foreground. Top-app changes arrive on a
 * private HandlerThread. Turning on and off always runs on the main thread, and the inited flag
 * makes repeat calls no-ops. With lockType 1, unlocked apps stay open through a ";"-joined prefs
 * list until screen off; with 2, one package stays open until another app comes to the top.
 * Turning off unregisters everything, tears down the lock UI and wipes those prefs.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tormerio.feature.applock.lockscreen.LockAppView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockController {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * controller.
     */
    private static volatile AppLockController instance;
    /**
     * Backed by the "optimizer_app_lock_work" store. It holds the relock-type lists, the
     * per-package toast counters keyed by bare package name, and the one-time hint flag.
     */
    public SettingsStore prefs;
    /**
     * The top-change listener never locks a package in this set; turning off clears it.
     */
    public final Set<String> ignoredPackages;
    /**
     * Uses the looper of the HandlerThread started in the constructor; top-app callbacks and the
     * startup check run here, off the main thread.
     */
    private Handler workHandler;

    /**
     * Relock mode read from AppLockProvider at turn-on. 1 and 2 select the list-based and the
     * single-package rules; any other value skips both.
     */
    public int lockType;
    /**
     * If this is set when usage access is granted, the usage listener reopens EntranceActivityA;
     * ResetRedirectPendingTask clears it.
     */
    AtomicBoolean settingsRedirectPending;
    /**
     * Caps how many times the "locks after screen off" toast shows per package; read from config
     * at each turn-on.
     */
    public int unlockToastAmount;

    /**
     * Skipped by the lock check exactly once: the first matching top change resets it to "" and
     * returns.
     */
    public String onceIgnoredPackage;
    public AtomicBoolean inited;
    private AtomicBoolean usageMonitorStarted;
    /**
     * While true, top changes are dropped before lastTopPackage is updated, so the next change is
     * compared against the package seen before ignoring began.
     */
    private AtomicBoolean shouldIgnoreTopChange;
    /**
     * Checked before anything else; while true every top change is dropped.
     */
    private AtomicBoolean stopTopChangeState;

    /**
     * Dominant icon colour per package, where 0 marks an icon with no usable bitmap. Concurrent
     * because a background thread fills it while the listener thread reads it.
     */
    private Map<String, Integer> iconColorCache;

    /**
     * Packages left unlocked during a phone call; replaced from config on every turn-on.
     */
    public List<String> avoidLockWhileCall;
    Handler mainHandler;
    /**
     * Last package seen by the listener. Repeated reports of the same package are ignored, so an
     * app that stays on screen is not locked again on each report.
     */
    private String lastTopPackage;
    /**
     * Unlock time per package, recorded only in lockType 2 before the relock hint has been shown;
     * read by checkRelockTypeHint.
     */
    private Map<String, Long> lastUnlockTimes;


    /**
     * Runs on workHandler. It filters in this order: stop flag, ignore flag, same package as last
     * time, lock-UI handling, relock-type rules, then whether the package is locked, ignored once,
     * ignored for a period, in a call or unknown. Only a package that passes every step is locked.
     */
    private TopAppMonitor.TopAppListener topChangeListener = new TopAppMonitor.TopAppListener() {
        @Override
        public void onTopAppChanged(String packageName) {
            Logger.log("LockLog.AppLockController", "AppLockController onChanged() |||-------NEW_TOP_CHANGE-------||| packageName is " + String.valueOf(packageName));

            Logger.log("LockLog.AppLockController", "AppLockController onChanged() isMainThread = " + isMainThread() + " ThreadID = " + android.os.Process.myTid());

            if (stopTopChangeState.get()) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() It is stopTopChangeState,Return!");
                return;
            }
            Logger.log("LockLog.AppLockController", "AppLockController onChanged() shouldIgnoreTopChange = " + String.valueOf(shouldIgnoreTopChange) + " lastTopPackageName = " + lastTopPackage);
            if (shouldIgnoreTopChange.get()) {

                return;
            }
            if (TextUtils.equals(lastTopPackage, packageName)) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() lastTopPackageName is equal packageName,Return! ");
                return;
            } else {
                lastTopPackage = packageName;
            }

            //在此处给LockProcessor一个机会处理Top Change事件
            AppLockConfig appLockConfig = AppLockConfig.getInstance();
            // On special-ROM devices the lock is an activity: any other app coming up sends it to
            // the back, while a change to this app's own package is consumed here and goes no
            // further. Otherwise the floating lock views are hidden.
            boolean lockProcessorHoldBack = false;
            if (appLockConfig.specialRomDevice) {
                if (!TextUtils.equals(packageName, AppContext.getContext().getPackageName())) {
                    if (appLockConfig.lockActivity != null) {
                        appLockConfig.lockActivity.moveTaskToBack(true);
                    }
                } else {
                    lockProcessorHoldBack = true;
                }
            } else {
                if (AppLockConfig.isMainThread()) {
                    if (appLockConfig.floatWindowProcessor != null) {
                        appLockConfig.floatWindowProcessor.hideAllView();
                    }
                } else {
                    // Floating views must be hidden on the main thread, so the hide is posted when
                    // the listener runs elsewhere.
                    appLockConfig.mainHandler.post(new HideAllViewTask(appLockConfig));
                }
            }

            if (lockProcessorHoldBack) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() LockProcessor hold back this top change, Return!");
                return;
            }
            //给LockProcessor一个机会处理完TopChange时间之后，AppLockController再进行设置相关的判断

            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // Opens the same store name as prefs, so these reads and writes see the lists kept by
            // addIgnoredPackage and the screen-off receiver.
            SettingsStore workPrefs = SettingsStore.createWithName(AppContext.getContext(), "optimizer_app_lock_work");
            String doNotLockAppPackageNamesBefore;

            switch (lockType) {
                case 1:
                    doNotLockAppPackageNamesBefore = workPrefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
                    // The list is stored ";"-joined, e.g. "com.a;com.b". A package in it was
                    // unlocked since the last screen off and stays open.
                    if (Arrays.asList(doNotLockAppPackageNamesBefore.split(";")).contains(packageName)) {
                        int count = workPrefs.getInt(packageName, 0);
                        // The counter starts at 0 when addIgnoredPackage lists the package and
                        // rises on every return. With unlockToastAmount 3, the toast shows on the
                        // first three returns (counts 0, 1, 2) and not after.
                        if (count < unlockToastAmount) {
                            try {
                                Toast toast = new Toast(AppContext.getContext());
                                View customView = View.inflate(AppContext.getContext(), R.layout.toast_hint_lock_after_screen_off, null);
                                toast.setView(customView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        workPrefs.putInt(packageName, (count + 1));
                        Logger.log("LockLog.AppLockController", "AppLockController onChanged() Do not lock this app before screen off. Return");
                        return;
                    }
                    break;
                case 2:
                    doNotLockAppPackageNamesBefore = workPrefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
                    // Only the last unlocked package is stored, and any other app reaching the top
                    // clears it. After A is unlocked, switching to B and back to A locks A again.
                    if (TextUtils.equals(doNotLockAppPackageNamesBefore, packageName)) {
                        Logger.log("LockLog.AppLockController", "AppLockController onChanged() Do not lock this app before app close. Return");
                        return;
                    } else {
                        doNotLockAppPackageNamesBefore = "";
                        workPrefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", doNotLockAppPackageNamesBefore);
                        break;
                    }
            }

            if (!AppLockProvider.isAppLocked(packageName)) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() This app isn't locking App. Return");
                return;
            }

            if (TextUtils.equals(packageName, onceIgnoredPackage)) {
                onceIgnoredPackage = "";
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() This app have been ignored once lock. Return");
                return;
            }
            if (ignoredPackages.contains(packageName)) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() This app has been ignored a period. Return");
                return;
            }

            // During a call, apps listed in the AvoidLockWhileCall config stay unlocked.
            if (GoogleAccountHelper.isInCall() && avoidLockWhileCall.contains(packageName)) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() When the user calls, do not lock the call App，Return");
                return;
            }

            final ApplicationInfo applicationInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getApplicationInfo(packageName);
            // Without ApplicationInfo there is no label for the lock screen, so the change is
            // dropped.
            if (applicationInfo == null) {
                Logger.log("LockLog.AppLockController", "AppLockController onChanged() The applicationInfo from this packageName is null. Return");
                return;
            }

            Logger.log("LockLog.AppLockController", "AppLockController onChanged() Lock this app!");
            // Locks with the app's label and the icon-based background colour, then checks whether
            // to offer the screen-off relock hint.
            AppLockConfig.getInstance().performToLockApp(AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(applicationInfo), packageName, getIconColor(packageName));
            checkRelockTypeHint(packageName);
        }
    };

    /**
     * Registered only while the lock is on. SCREEN_ON only logs, USER_PRESENT re-locks the app
     * already on screen, and SCREEN_OFF ends every "stay unlocked until screen off" grant.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appLabel;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_SCREEN_ON");

            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT");

                AppLockConfig appLockConfig = AppLockConfig.getInstance();
                // On normal devices, a device unlock after screen-off while the lock is active
                // starts the fingerprint activity and its monitoring.
                if (!appLockConfig.specialRomDevice) {
                    if (appLockConfig.appLockActive && appLockConfig.screenTurnedOff) {
                        FingerprintActivity.startFingerprint2();
                        FingerprintLockMgr.getInstance().monitorActivityStarted();
                    }
                }

                TopAppMonitor.InstanceHolder.getInstance();
                // Checking the foreground app here covers an app that is unchanged since before
                // screen off, which the listener drops as a repeat of lastTopPackage. Unlike the
                // listener, this path does not consult the relock lists, onceIgnoredPackage or
                // ignoredPackages.
                String packageName = TopAppMonitor.getTopPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT packageName is empty, Return!");
                    return;
                }
                if (!AppLockProvider.isAppLocked(packageName)) {
                    Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT This app isn't locking App. Return");
                    return;
                }
                if (GoogleAccountHelper.isInCall() && avoidLockWhileCall.contains(packageName)) {
                    Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT When the user calls, do not lock the call App，Return");
                    return;
                }

                final ApplicationInfo applicationInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getApplicationInfo(packageName);
                if (applicationInfo == null) {
                    Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT The applicationInfo from this packageName is null. Return");
                    return;
                }
                appLabel = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(applicationInfo);
                // An empty label also aborts here, a check the listener does not make.
                if (TextUtils.isEmpty(appLabel)) {
                    Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT The appLabel is Empty. Return");
                    return;
                }

                Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_USER_PRESENT Lock this app!");
                AppLockConfig.getInstance().performToLockApp(appLabel, packageName, getIconColor(packageName));
                checkRelockTypeHint(packageName);

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger.log("LockLog.AppLockController", "AppLockController onReceive() ACTION_SCREEN_OFF");

                AppLockConfig appLockConfig = AppLockConfig.getInstance();
                // Records screen-off for the USER_PRESENT branch and marks the app as not unlocked
                // since.
                appLockConfig.screenTurnedOff = true;
                appLockConfig.unlockedAfterScreenOff = false;

                switch (lockType) {
                    case 1:
                        // Removes every listed package's toast counter and empties the list, so
                        // all type-1 grants end with the screen.
                        String doNotLockAppPackageNamesBefore = prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
                        List<String> doNotLockAppPackageNames = new ArrayList<>(Arrays.asList(doNotLockAppPackageNamesBefore.split(";")));
                        for (String packageName : doNotLockAppPackageNames) {
                            prefs.remove(packageName);
                        }
                        prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
                        break;
                    case 2:
                        String empty = "";
                        // A type-2 grant also ends at screen off.
                        prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", empty);
                        break;
                }

            }
        }
    };

    /**
     * Private, so getInstance is the only way in. Fields are set first because the startup check
     * can call turnOnAppLock2, whose work reads them.
     */
    private AppLockController() {
        ignoredPackages = new HashSet<>();
        settingsRedirectPending = new AtomicBoolean();
        inited = new AtomicBoolean();
        avoidLockWhileCall = new ArrayList<>();
        usageMonitorStarted = new AtomicBoolean();
        mainHandler = new Handler(Looper.getMainLooper());
        iconColorCache = new ConcurrentHashMap<>();
        lastTopPackage = null;
        shouldIgnoreTopChange = new AtomicBoolean();
        stopTopChangeState = new AtomicBoolean(false);
        lastUnlockTimes = new ConcurrentHashMap<>();

        Logger.log("LockLog.AppLockController", "AppLockController() Structure isMainThread = " + isMainThread());
        prefs = SettingsStore.createWithName(AppContext.getContext(), "optimizer_app_lock_work");

        // Dedicated thread whose looper serves workHandler for the life of the controller.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getSimpleName());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        // The startup check runs twice, once on workHandler and once inline. Both paths lead to
        // turnOnAppLockExecute2 on the main thread, where the inited flag lets only the first
        // proceed.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Activation needs the feature enabled and at least one locked app. Without usage
                // access, only the permission monitor is registered, and the lock turns on later
                // from usageAccessListener.
                if (AppLockProvider.isAppLockEnabled() && AppLockProvider.getLockedAppCount() > 0) {
                    Logger.log("LockLog.AppLockController", "AppLockController selfLaunch The AppLock Feature is Active");
                    monitorUsageAccessPermission();

                    if (AccessibilityUtils.isUsageAccessGranted()) {
                        Logger.log("LockLog.AppLockController", "AppLockController selfLaunch It have UsageAccess Permission");
                        turnOnAppLock2();
                    }
                }
            }
        });
        if (AppLockProvider.isAppLockEnabled() && AppLockProvider.getLockedAppCount() > 0) {
            Logger.log("LockLog.AppLockController", "AppLockController() Structure The AppLock Feature is Active");
            monitorUsageAccessPermission();

            if (AccessibilityUtils.isUsageAccessGranted()) {
                Logger.log("LockLog.AppLockController", "AppLockController() Structure It have UsageAccess Permission");
                turnOnAppLock2();
            }
        }
    }


    /**
     * Double-checked locking: the unsynchronized read keeps the common path lock-free, and the
     * second check inside the lock stops two threads from both constructing.
     */
    public static AppLockController getInstance() {
        if (instance == null) {
            synchronized (AppLockController.class) {
                if (instance == null) {
                    instance = new AppLockController();
                }
            }
        }
        return instance;
    }


    /**
     * Delivered on mainHandler (see monitorUsageAccessPermission). A grant turns the lock on; a
     * revoke turns it off.
     */
    private UsageAccessMonitor.UsageAccessListener usageAccessListener = new UsageAccessMonitor.UsageAccessListener() {
        @Override
        public void onUsageAccessChanged(final boolean isUsageAccessGranted) {
            Logger.log("LockLog.AppLockController", "AppLockController UsageAccess onPermissionChanged() isGranted = " + String.valueOf(isUsageAccessGranted));
            if (isUsageAccessGranted) {
                turnOnAppLock2();
                AppLockProvider.setHaveBeenGivenUsageAccessPermission();
                // If a redirect is pending, the settings app is exempt from locking for 6000 ms
                // and EntranceActivityA is brought back. CLEAR_TOP with SINGLE_TOP reuses an
                // existing instance in its task instead of stacking a new one.
                if (settingsRedirectPending.get()) {
                    AppLockProvider.startIgnoreLockOnApp("com.android.settings");
                    Runnable forgetSkipSetUsageAccessTask = new Runnable() {
                        @Override
                        public void run() {
                            AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                        }
                    };
                    mainHandler.postDelayed(forgetSkipSetUsageAccessTask, 6000L);
                    Intent entranceActivity = new Intent(AppContext.getContext(), EntranceActivityA.class).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppContext.getContext().startActivity(entranceActivity);
                }
                EventTracker.logEvent("UsageAccess_Enabled", "From", "AppLock");
            } else {
                turnOffAppLock2();
            }
        }
    };

    /**
     * Callable from any thread. The work runs on the main thread: at once if already there,
     * otherwise posted to mainHandler.
     */
    final void turnOnAppLock2() {
        Logger.log("LockLog.AppLockController", "AppLockController turnOnAppLock() isMainThread = " + isMainThread());
        if (isMainThread()) {
            turnOnAppLockExecute2();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    turnOnAppLockExecute2();
                }
            });
        }
    }

    private void turnOnAppLockExecute2() {
        Logger.log("LockLog.AppLockController", "AppLockController turnOnAppLockExecute()");
        // Both execute methods run on the main thread, so this check and set cannot interleave
        // with each other.
        if (inited.get()) {
            Logger.log("LockLog.AppLockController", "AppLockController turnOnAppLockExecute() It has been inited, Return!");
            return;
        }
        inited.set(true);

        AppLockProvider.setIsTurnOnAppLocker(true);
        // 0 means no turn-on time has been stored, so only the first turn-on time is kept.
        if (AppLockProvider.getTurnOnAppLockerTime() == 0L) {
            AppLockProvider.setTurnOnAppLockerTime(System.currentTimeMillis());
        }

        lockType = AppLockProvider.getRelockType();

        unlockToastAmount = ConfigManager.getInt(3, new String[]{"Application", "Modules", "AppLock", "UnlockToastOnOtherAppAmount"});

        avoidLockWhileCall.clear();
        // Cleared and refilled so a repeat turn-on does not duplicate entries; the unchecked cast
        // assumes the config list holds strings.
        avoidLockWhileCall.addAll((List<String>) (List<?>) ConfigManager.getList("Application", "Modules", "AppLock", "AvoidLockWhileCall"));

        AppLockConfig appLockConfig = AppLockConfig.getInstance();
        appLockConfig.turnOnAppLock();
        // Callbacks from the lock UI: both unlock and relock give the package its
        // lockType-specific exemption through addIgnoredPackage.
        appLockConfig.callback = new AppLockConfig.LockCallback() {
            @Override
            public void onUnlock(String packageName) {
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                addIgnoredPackage(packageName);

                // The intruder alert opens only when it is enabled and a new intruder photo was
                // taken.
                if (AppLockProvider.isIntruderSelfieEnabled() && AppLockProvider.hasNewIntruderPhoto()) {
                    AppContext.getContext().startActivity(new Intent(AppContext.getContext(), IntruderAlertActivity.class)
                            .putExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME", packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                // In lockType 2, unlock times are recorded only until the relock hint has been
                // shown once, for checkRelockTypeHint.
                if (lockType == 2 && !prefs.getBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", false)) {
                    lastUnlockTimes.put(packageName, System.currentTimeMillis());
                }
            }

            @Override
            public void onRelock(String packageName) {
                addIgnoredPackage(packageName);
            }
        };

        AppLockThemeManager.getInstance().startAndUpdateThemeResource2();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        AppContext.getContext().registerReceiver(screenReceiver, intentFilter);

        // Callbacks arrive on workHandler, which keeps the per-change prefs reads and icon lookups
        // off the main thread. Monitoring is keyed by this class name, the same key stopMonitoring
        // uses.
        TopAppMonitor.InstanceHolder.getInstance().addListener(topChangeListener, workHandler);
        TopAppMonitor.InstanceHolder.getInstance().startMonitoring(ConfigManager.getInt(300, new String[]{"Application", "Modules", "AppLock", "MonitorFrequency"}), AppLockController.class.getName());


        // Precomputes icon colours for all locked apps on a background thread, so a lock request
        // can usually read the cache instead of decoding the icon.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String packageName : AppLockProvider.getAllLockedApps()) {
                    if (!iconColorCache.containsKey(packageName)) {
                        loadIconColor(packageName);
                    }
                }
            }
        }).start();

        Logger.log("LockLog.AppLockController", "AppLockController turnOnAppLockExecute() End!");
    }


    /**
     * Acts only when lockType is not 1 and the hint has not yet shown: if the package was unlocked
     * within AlertFrequencyInterval minutes, it sets AppLockConfig.pendingFlag. With a 2-minute
     * interval the limit is 2 × 60000 = 120000 ms. An app relocked 90000 ms after its unlock
     * triggers the hint; one relocked 150000 ms after does not.
     */
    public final void checkRelockTypeHint(String packageName) {
        if (lockType == 1 || prefs.getBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", false)) {

            return;
        } else if (!lastUnlockTimes.containsKey(packageName)) {
            return;
        } else if (System.currentTimeMillis() - lastUnlockTimes.get(packageName) > ConfigManager.getInt(2, new String[]{"Application", "Modules", "AppLock", "AlertFrequencyInterval"}) * 60000L) {
            return;
        } else {

            AppLockConfig.getInstance().pendingFlag = true;

            // Clearing the times and storing the flag makes the hint fire at most once; onUnlock
            // stops recording once the flag is set.
            lastUnlockTimes.clear();
            prefs.putBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", true);
        }
    }

    /**
     * Returns the lock-screen background colour: the dominant icon colour blended with
     * black_40_transparent, or app_lock_dark_blue_background when no colour is known.
     */
    public final int getIconColor(String packageName) {
        Integer cachedColor = iconColorCache.get(packageName);
        int color = cachedColor != null ? cachedColor : loadIconColor(packageName);

        // 0 doubles as the "no colour" marker, so an icon whose dominant colour computes to 0 also
        // gets the fallback.
        if (color == 0) {
            return AppContext.getContext().getResources().getColor(R.color.app_lock_dark_blue_background);
        } else {

            return DisplayUtils2.blendColors(color, AppContext.getContext().getResources().getColor(R.color.black_40_transparent));
        }
    }

    /**
     * Computes and caches the dominant colour of a package's icon; called from the background
     * preload thread and from getIconColor.
     */
    private int loadIconColor(String packageName) {
        if (iconColorCache.containsKey(packageName)) {
            return iconColorCache.get(packageName);
        }
        Drawable icon = AppIconLoader.getAppIcon(packageName);
        // A missing or non-bitmap icon caches 0, so it is not looked up again.
        if (icon == null || !(icon instanceof BitmapDrawable)) {
            iconColorCache.put(packageName, 0);
            return 0;
        } else {
            int color = GoogleAccountHelper.getDominantColor(((BitmapDrawable) icon).getBitmap());
            iconColorCache.put(packageName, color);
            return color;
        }
    }


    /**
     * Like turnOnAppLock2, moves to the main thread before doing the work.
     */
    final void turnOffAppLock2() {
        Logger.log("LockLog.AppLockController", "AppLockController turnOffAppLock() isMainThread = " + isMainThread());
        if (isMainThread()) {
            turnOffAppLockExecute2();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    turnOffAppLockExecute2();
                }
            });
        }
    }

    private void turnOffAppLockExecute2() {
        Logger.log("LockLog.AppLockController", "AppLockController turnOffAppLockExecute() isMainThread = " + isMainThread() + " ThreadID = " + android.os.Process.myTid());
        // Returns if the lock was never turned on, so unregisterReceiver is not called for a
        // receiver that is not registered, which would throw.
        if (!inited.get()) {
            Logger.log("LockLog.AppLockController", "AppLockController turnOffAppLockExecute() It hasn't inited, Return!");
            return;
        }
        inited.set(false);
        AppLockProvider.setIsTurnOnAppLocker(false);

        // The listener, monitoring and receiver are removed first, so new top changes and screen
        // broadcasts stop arriving before the lock UI below is torn down.
        TopAppMonitor.InstanceHolder.getInstance().removeListener(topChangeListener);
        TopAppMonitor.InstanceHolder.getInstance().stopMonitoring(AppLockController.class.getName());
        AppContext.getContext().unregisterReceiver(screenReceiver);

        // Release the lock processor's lock screen, its views and observers
        AppLockConfig appLockConfig = AppLockConfig.getInstance();
        Logger.log("LockLog.LockProcessor", "LockProcessor turnOffAppLock()");
        // Only the UI matching specialRomDevice is torn down.
        if (appLockConfig.specialRomDevice) {
            if (appLockConfig.lockActivity != null) {
                appLockConfig.lockActivity.closeWithAnimation();
                appLockConfig.lockActivity = null;
            }
        } else if (appLockConfig.floatWindowProcessor != null) {
            // Each part of the floating lock window is hidden, its resources are released, and its
            // reference is set to null.
            FloatWindowProcessor lockWindow = appLockConfig.floatWindowProcessor;
            ContentObserver contentObserver = lockWindow.settingsObserver;
            AppContext.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            if (lockWindow.lockAppView != null) {
                lockWindow.hideLockAppView();
                LockAppView lockAppView = lockWindow.lockAppView;
                if (lockAppView.customPinIndicator != null) {
                    lockAppView.customPinIndicator.clearIndicators();
                }
                if (lockAppView.customPatternView != null) {
                    lockAppView.customPatternView.clearBitmaps();
                }
                if (lockAppView.customPinKeyboard != null) {
                    lockAppView.customPinKeyboard.clearKeys();
                }
                if (lockAppView.backgroundView != null) {
                    lockAppView.backgroundView.setBackgroundDrawable(null);
                    lockAppView.backgroundView.setBackgroundColor(lockAppView.backgroundColor);
                }
                if (lockAppView.appIconWatermark != null) {
                    lockAppView.appIconWatermark.setImageDrawable(null);
                }
                if (lockAppView.settingsButton != null) {
                    lockAppView.settingsButton.setImageDrawable(null);
                }
                lockAppView = lockWindow.lockAppView;
                if (lockAppView.cameraSurface != null) {
                    lockAppView.cameraSurface.releaseCamera();
                }
                if (lockAppView.fingerprintView != null) {
                    FingerprintLockAppView.onHide2();
                }
                if (lockAppView.settingsPopup != null) {
                    lockAppView.settingsPopup.popupWindow.dismiss();
                }
                if (lockAppView.fingerprintView != null) {
                    lockAppView.fingerprintView.clearAds();
                }
                lockWindow.lockAppView = null;
            }
            if (lockWindow.disguiseView != null) {
                lockWindow.hideDisguiseAppView();
                lockWindow.disguiseView = null;
            }
            if (lockWindow.identifyView != null) {
                lockWindow.hideIdentifyView();
                lockWindow.identifyView = null;
            }
            if (lockWindow.firstUnlockDialog != null) {
                lockWindow.hideFirstUnlockDialog();
                lockWindow.firstUnlockDialog = null;
            }
            if (lockWindow.changeRelockDialog != null) {
                lockWindow.hideChangeRelockDialog();
                lockWindow.changeRelockDialog = null;
            }
            appLockConfig.floatWindowProcessor = null;
        }

        // Fingerprint and theme state are released too; each theme observer is unregistered only
        // if it was created.
        FingerprintLockMgr.resetInstance();
        EventBus.unregister(appLockConfig.themeReceiver);
        appLockConfig.themeReceiver = null;

        AppLockThemeManager themeManager = AppLockThemeManager.getInstance();
        themeManager.theme.releaseThemeResources();
        if (themeManager.appLockThemeObserver != null) {
            AppContext.getContext().getContentResolver().unregisterContentObserver(themeManager.appLockThemeObserver);
        }
        if (themeManager.themeTypeObserver != null) {
            AppContext.getContext().getContentResolver().unregisterContentObserver(themeManager.themeTypeObserver);
        }

        // In-memory exemptions, colours and unlock times are dropped, then every relock-type pref,
        // including the per-package toast counters, so a later turn-on starts with no stale
        // grants.
        ignoredPackages.clear();
        iconColorCache.clear();
        lastUnlockTimes.clear();

        prefs.remove("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME");
        List<String> doNotLockAppPackageNames = new ArrayList<>(Arrays.asList(prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";")));
        for (String packageName : doNotLockAppPackageNames) {
            prefs.remove(packageName);
        }
        prefs.remove("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES");

        Logger.log("LockLog.AppLockController", "AppLockController turnOffAppLockExecute() End!");

    }

    /**
     * True when the calling thread's looper is the main looper; a thread without a looper gets
     * null and so false.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * Registers the usage-access listener at most once per controller, and only when the platform
     * requires usage access; callbacks come on mainHandler.
     */
    final void monitorUsageAccessPermission() {
        if (usageMonitorStarted.get()) {
            return;
        }
        if (AccessibilityUtils.needUsageAccessPermission()) {
            UsageAccessMonitor.InstanceHolder.getInstance().addListener(usageAccessListener, mainHandler);
            usageMonitorStarted.set(true);
            Logger.log("LockLog.AppLockController", "AppLockController monitorUsageAccessPermissionExecute() Need UsageAccess Permission!");
        }
    }


    /**
     * Exempts a package from relocking. For lockType 1 it appends to the ";"-joined list, so
     * "com.a;com.b" plus com.c gives "com.a;com.b;com.c", and resets that package's toast counter
     * to 0; a package already listed is left untouched. For lockType 2 it replaces the single
     * stored package. Other types store nothing.
     */
    final void addIgnoredPackage(String packageName) {
        String doNotLockAppPackageName;
        switch (lockType) {
            case 1:
                String doNotLockAppPackageNamesBefore = prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
                List<String> doNotLockAppPackageNames = new ArrayList<>(Arrays.asList(doNotLockAppPackageNamesBefore.split(";")));
                if (!doNotLockAppPackageNames.contains(packageName)) {
                    doNotLockAppPackageNames.add(packageName);
                    doNotLockAppPackageNamesBefore = TextUtils.join(";", doNotLockAppPackageNames);
                    prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", doNotLockAppPackageNamesBefore);
                    prefs.putInt(packageName, 0);
                }
                break;
            case 2:
                doNotLockAppPackageName = packageName;
                prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", doNotLockAppPackageName);
                break;
        }

    }

    /**
     * Switching relock type discards both lists and all toast counters, so no exemption granted
     * under the old type carries over.
     */
    final void setLockType(int lockType) {
        this.lockType = lockType;

        String empty = "";
        prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", empty);

        List<String> doNotLockAppPackageNames = new ArrayList<>(Arrays.asList(prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";")));
        for (String packageName : doNotLockAppPackageNames) {
            prefs.remove(packageName);
        }

        prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", empty);
    }

    /**
     * Lets callers suspend top-change handling; see shouldIgnoreTopChange for its effect on
     * lastTopPackage.
     */
    public final void setShouldIgnoreTopChange(boolean b) {
        shouldIgnoreTopChange.set(b);
    }
}
