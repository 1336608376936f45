/*
 * Holds the process-wide app-lock state and routes each lock request to one of two display paths.
 * Which path is used is fixed once by specialRomDevice: on those devices the lock screen is
 * LockAppActivity, and on all others it is an overlay run by floatWindowProcessor. turnOnAppLock
 * wires fingerprint tracking, theme-change restyling and, if activated, the disguise feature.
 * performToLockApp records the locked app and then shows the lock screen through the chosen path.
 * Unlock and relock events reach callback, so callback must be assigned before the overlay reports
 * any of them.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tormerio.feature.applock.lockscreen.LockAppView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LockProcessor
 * 这个类中包含了这开锁屏应用需要关联到的所有业务逻辑
 */
public class AppLockConfig {

    // 最近一次被锁上的App名字
    String appLabel;
    // 最近一次被锁上的App的包名
    String lockedPackageName = "";
    /**
     * Third argument of performToLockApp; the delayed foreground recheck passes
     * controller.getIconColor for the top package here.
     */
    int lockIndex;
    // 用户是不是已经启用了指纹解锁功能的开关
    public boolean fingerprintEnabled;
    /**
     * Starts true; getLockPageUIType returns the fingerprint page only when both this and
     * fingerprintEnabled are true.
     */
    public boolean fingerprintAllowed = true;
    public boolean appLockActive;
    // 屏幕已经关闭过 (set on screen-off by AppLockController)
    public boolean screenTurnedOff;
    public boolean unlockedAfterScreenOff;
    // 指纹解锁已经提示过更换解锁方式
    public boolean fingerprintFirstTimeShown;
    // 现在是不是应该显示disguise相关界面
    private boolean disguiseThisApp;
    /**
     * Set true by initDisguisedFunction and read by performToLockApp; atomic because
     * initDisguisedFunction may run off the main thread, as its own thread check shows.
     */
    private AtomicBoolean disguiseReady = new AtomicBoolean();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppLockConfig instance;

    /**
     * One-shot flag: consumePendingFlag returns its value and clears it.
     */
    public boolean pendingFlag;

    /**
     * Created only by turnOnAppLock and only on non-special devices, so it stays null on the
     * Activity path; every use checks for null.
     */
    public FloatWindowProcessor floatWindowProcessor;
    /**
     * Used only on the Activity path: the theme receiver closes it and drops the reference, and
     * refreshLockUi dismisses its dialog.
     */
    public LockAppActivity lockActivity;

    /**
     * Reset to false just before LockAppActivity is started; the delayed foreground check does
     * nothing once it is true.
     */
    boolean lockCanceled;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    public Handler mainHandler;

    /**
     * Registered under the theme-changed event name in turnOnAppLock.
     */
    public Receiver themeReceiver;
    // 是否使用Activity方式锁屏
    public boolean specialRomDevice;
    // The setting store to record the parameters, such as unlock count.
    public SettingsStore prefs;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * check stops two racing threads from each building one.
     */
    public static AppLockConfig getInstance() {
        if (instance == null) {
            synchronized (AppLockConfig.class) {
                if (instance == null) {
                    instance = new AppLockConfig();
                }
            }
        }
        return instance;
    }

    private AppLockConfig() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Brand matching ignores case; a device also counts as special when overlay permission is
        // missing. The value is computed once here, so granting overlay permission later does not
        // move this instance to the overlay path.
        specialRomDevice = "vivo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.BRAND)
                || "HONOR".equalsIgnoreCase(Build.BRAND) || "Xiaomi".equalsIgnoreCase(Build.BRAND) || "Meizu".equalsIgnoreCase(Build.BRAND)
                || "HUAWEI".equalsIgnoreCase(Build.BRAND) || "Lanix".equalsIgnoreCase(Build.BRAND)
                || !OverlayPermission.canDrawOverlays();

        // Shared preferences file that holds counters such as the successful-unlock count.
        prefs = SettingsStore.createWithName(AppContext.getContext(), "optimizer_app_lock_work");
    }

    /**
     * 开启锁屏应用功能
     */
    public void turnOnAppLock() {
        Logger.info("LockLog.LockProcessor", "LockProcessor turnOnAppLock()");
        // Only the overlay path gets a processor: its unlock events go through onUnlockSuccess,
        // which also counts them, while relock events go straight to callback.
        if (!specialRomDevice) {
            floatWindowProcessor = new FloatWindowProcessor(new FloatWindowProcessor.UnlockCallback() {
                @Override
                public void onAppUnlocked(String packageName) {
                    onUnlockSuccess(packageName);
                }

                @Override
                public void onRelockAfterScreenOff(String packageName) {
                    callback.onRelock(packageName);
                }
            });
        }

        // Fingerprint state is tracked only when a fingerprint is enrolled; otherwise
        // fingerprintEnabled keeps its default false and the fingerprint page is never chosen.
        if (FingerprintUtils.isFingerprintEnrolled()) {
            fingerprintEnabled = FingerprintUtils.isFingerprintUsable();
            if (fingerprintEnabled) {
                // The returned instance is discarded; only the side effect of obtaining the
                // singleton is used.
                FingerprintLockMgr.getInstance();
            }
            // Re-reads usability whenever the provider's finger-switch URI changes, so
            // fingerprintEnabled follows the setting without calling turnOnAppLock again. Passing
            // false means only that exact URI is watched, not its descendants.
            ContentObserver fpSwitchObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    fingerprintEnabled = FingerprintUtils.isFingerprintUsable();
                }
            };
            AppContext.getContext().getContentResolver().registerContentObserver(AppLockProvider.getUriForPath(AppContext.getContext(), "PATH_FINGER_SWITCH"), false, fpSwitchObserver);
        }

        // On the Activity path a theme change closes the open lock activity and drops the
        // reference; on the overlay path the current lock view is restyled in place.
        themeReceiver = new Receiver() {
            @Override
            public void onReceive(String s, Broadcast broadcast) {
                if (specialRomDevice) {
                    if (lockActivity != null) {
                        lockActivity.closeWithAnimation();
                        lockActivity = null;
                    }
                } else {
                    if (floatWindowProcessor != null) {
                        FloatWindowProcessor processor = floatWindowProcessor;
                        if (processor.lockAppView != null) {
                            LockAppView lockAppView = processor.lockAppView;
                            AppLockTheme theme = AppLockThemeManager.getInstance().theme;
                            // Each widget is null-checked on its own, because a lock view may hold
                            // only some of them.
                            if (TextUtils.equals(theme.themePackageName, "com.tormerio.keyboardutils")) {
                                // 使用默认样式
                                if (lockAppView.customPatternView != null) {
                                    lockAppView.customPatternView.clearBitmaps();
                                }
                                if (lockAppView.customPinIndicator != null) {
                                    lockAppView.customPinIndicator.clearIndicators();
                                }
                                if (lockAppView.customPinKeyboard != null) {
                                    lockAppView.customPinKeyboard.clearKeys();
                                }
                                if (lockAppView.backgroundView != null) {
                                    lockAppView.backgroundView.setBackgroundDrawable(null);
                                    lockAppView.backgroundView.setBackgroundColor(lockAppView.backgroundColor);
                                }
                                if (lockAppView.appIconWatermark != null) {
                                    lockAppView.appIconWatermark.setImageResource(AppResources3.MipmapRes.ic_launcher);
                                }
                                if (lockAppView.settingsButton != null) {
                                    lockAppView.settingsButton.setImageDrawable(VectorDrawableCompat.create(lockAppView.getResources(), AppResources3.DrawableRes.svg_settings_button, null));
                                }
                            } else {
                                // Type 101 themes the pattern view and clears the PIN parts, and
                                // 102 does the opposite. Any other value leaves those widgets
                                // unchanged, and only the background, watermark and settings icon
                                // below are updated.
                                switch (lockAppView.lockType) {
                                    case 101:
                                        if (lockAppView.customPatternView != null) {
                                            lockAppView.customPatternView.setThemeResources(theme);
                                        }
                                        if (lockAppView.customPinIndicator != null) {
                                            lockAppView.customPinIndicator.clearIndicators();
                                        }
                                        if (lockAppView.customPinKeyboard != null) {
                                            lockAppView.customPinKeyboard.clearKeys();
                                        }
                                        break;
                                    case 102:
                                        if (lockAppView.customPatternView != null) {
                                            lockAppView.customPatternView.clearBitmaps();
                                        }
                                        if (lockAppView.customPinIndicator != null) {
                                            lockAppView.customPinIndicator.setThemeResources(theme);
                                        }
                                        if (lockAppView.customPinKeyboard != null) {
                                            lockAppView.customPinKeyboard.applyTheme(theme);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (lockAppView.backgroundView != null) {
                                    // orientation 为 2 时是横屏
                                    lockAppView.backgroundView.setBackgroundDrawable(lockAppView.orientationCode == 2 ? theme.getBackgroundLandscape() : theme.getBackgroundPortrait());
                                }
                                if (lockAppView.appIconWatermark != null) {
                                    lockAppView.appIconWatermark.setImageDrawable(theme.getWatermark());
                                }
                                if (lockAppView.settingsButton != null) {
                                    lockAppView.settingsButton.setImageDrawable(theme.getLockSettingIcon());
                                }
                            }
                        }
                    }
                }
            }
        };
        EventBus.register("NOTIFICATION_NAME_THEME_RESOURCE_CHANGED", themeReceiver);

        // Disguise is set up here only if it was activated earlier; otherwise
        // initDisguisedFunction must be called later to enable it.
        if (AppLockProvider.haveActivatedDisguiseFeature()) {
            initDisguisedFunction();
        }
    }

    /**
     * 消耗标志位
     *
     * @return 标志位原来的值
     */
    public boolean consumePendingFlag() {
        // Read-then-clear, not atomic: if the flag is true, the first call returns true and every
        // later call returns false until it is set again.
        boolean result = pendingFlag;
        pendingFlag = false;
        return result;
    }


    /**
     * 获取应该显示的锁屏的类型
     *
     * @return 界面类型
     */
    public int getLockPageUIType() {
        // Disguise wins and lasts one call: it is cleared here. Example: a disguised app with
        // fingerprint usable gets 801 on the first call and 802 on the next, unless
        // performToLockApp runs again in between.
        if (disguiseThisApp) {
            disguiseThisApp = false;
            Logger.info("LockLog.LockProcessor", "LockProcessor getLockPageUIType() Disguise");
            return 801;
        } else if (fingerprintEnabled && fingerprintAllowed) {
            Logger.info("LockLog.LockProcessor", "LockProcessor getLockPageUIType() Fingerprint");
            return 802;
        } else {
            Logger.info("LockLog.LockProcessor", "LockProcessor getLockPageUIType() Tradition");
            return 803;
        }
    }

    /**
     * Perform to lock this app
     *
     * @param appLabel    应用名称
     * @param packageName 包名
     * @param lockIndex   在某一状态下时的应用的锁屏编码
     */
    public void performToLockApp(String appLabel, String packageName, int lockIndex) {
        // Stored before either display path starts, so both paths see the current app.
        this.appLabel = appLabel;
        this.lockedPackageName = packageName;
        this.lockIndex = lockIndex;

        // Disguise needs both initDisguisedFunction to have run and the provider to list this
        // package as disguised.
        disguiseThisApp = disguiseReady.get() && AppLockProvider.isAppDisguised(packageName);
        Logger.info("LockLog.LockProcessor", "LockProcessor performToLockApp() appLabel = " + appLabel + " packageName = " + packageName + " shouldDisguiseThisApp = " + disguiseThisApp);

        // 根据是否是特殊的ROM来分别处理
        if (specialRomDevice) {
            // Cleared so that the delayed check below runs unless something sets lockCanceled
            // within 300 ms.
            lockCanceled = false;
            // NEW_TASK is required when starting an activity from a non-activity context.
            // CLEAR_TOP with SINGLE_TOP reuses a running LockAppActivity instead of stacking a
            // second one.
            AppContext.getContext().startActivity(new Intent(AppContext.getContext(), LockAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // 延迟检查前台是否有漏锁的应用
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!lockCanceled) {
                        AppLockController controller = AppLockController.getInstance();
                        TopAppMonitor.InstanceHolder.getInstance();
                        String topPackageName = TopAppMonitor.getTopPackageName();
                        if (TextUtils.isEmpty(topPackageName)) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() packageName is empty, Return!");
                            return;
                        }
                        switch (controller.lockType) {
                            case 1:
                                // Lock type 1: the preference is a semicolon-separated list of
                                // packages exempt until screen off. The per-package counter rises
                                // on every hit, while the toast shows only below
                                // unlockToastAmount. Example: with an amount of 3, hits 0, 1 and 2
                                // show a toast and later hits do not.
                                if (Arrays.asList(controller.prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";")).contains(topPackageName)) {
                                    int hintCount = controller.prefs.getInt(topPackageName, 0);
                                    if (hintCount < controller.unlockToastAmount) {
                                        Toast toast = new Toast(AppContext.getContext());
                                        toast.setView(View.inflate(AppContext.getContext(), AppResources3.LayoutRes.toast_hint_lock_after_screen_off,
                                                null));
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                    hintCount++;
                                    controller.prefs.putInt(topPackageName, hintCount);
                                    Logger.info("LockLog.AppLockController",
                                            "AppLockController checkMissingTopApp() Do not lock this app before screen off, Return! ");
                                    return;
                                }
                                break;
                            case 2:
                                // Lock type 2: one package is exempt until it is closed. When a
                                // different package is on top, the stored exemption is cleared so
                                // it no longer applies.
                                if (TextUtils.equals(controller.prefs.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME",
                                        ""), topPackageName)) {
                                    Logger.info("LockLog.AppLockController",
                                            "AppLockController checkMissingTopApp() Do not lock this app before app close, Return! ");
                                    return;
                                }
                                controller.prefs.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
                                break;
                            default:
                                break;
                        }
                        if (!AppLockProvider.isAppLocked(topPackageName)) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() This app isn't locking App. Return");
                            return;
                        }
                        // A one-time exemption: it is consumed on the first match, so the next
                        // check locks this package.
                        if (TextUtils.equals(topPackageName, controller.onceIgnoredPackage)) {
                            controller.onceIgnoredPackage = "";
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() This app have been ignored once lock. Return");
                            return;
                        }
                        if (controller.ignoredPackages.contains(topPackageName)) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() This app has been ignored a period. Return");
                            return;
                        }
                        // While a call is in progress, packages in avoidLockWhileCall are not
                        // locked.
                        if (GoogleAccountHelper.isInCall() && controller.avoidLockWhileCall.contains(topPackageName)) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() When the user calls, do not lock the call App\uff0cReturn");
                            return;
                        }
                        // Locking needs resolvable application info and a non-empty label, because
                        // the label is passed on as appLabel.
                        ApplicationInfo info = AppInfoProvider3.Holder.getInstance().getApplicationInfo(topPackageName);
                        if (info == null) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() The applicationInfo from this packageName is null. Return");
                            return;
                        }
                        String topAppLabel = AppInfoProvider3.Holder.getInstance().getAppLabel(info);
                        if (TextUtils.isEmpty(topAppLabel)) {
                            Logger.info("LockLog.AppLockController",
                                    "AppLockController checkMissingTopApp() The appLabel is Empty. Return");
                            return;
                        }
                        Logger.info("LockLog.AppLockController", "AppLockController checkMissingTopApp() Lock this app!");
                        AppLockConfig.getInstance().performToLockApp(topAppLabel, topPackageName, controller.getIconColor(topPackageName));
                        controller.checkRelockTypeHint(topPackageName);
                    }
                }
            }, 300);
            return;
        }
        // Overlay work must run on the UI thread, so a call from another thread is posted to
        // mainHandler rather than run inline.
        if (isMainThread()) {
            if (floatWindowProcessor != null) {
                floatWindowProcessor.showDisguiseAppView();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (floatWindowProcessor != null) {
                        floatWindowProcessor.showDisguiseAppView();
                    }
                }
            });
        }
    }

    /**
     * The callback is notified first, then the persistent success counter goes up by one, e.g. a
     * stored 4 becomes 5.
     */
    final void onUnlockSuccess(String packageName) {
        callback.onUnlock(packageName);
        int appUnlockCount = prefs.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0);
        appUnlockCount++;
        prefs.putInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", appUnlockCount);
    }


    /**
     * 初始化disguise部分的功能
     */
    public void initDisguisedFunction() {
        Logger.info("LockLog.LockProcessor", "LockProcessor initDisguisedFunction()");
        // Set before the early return so the Activity path also gets disguise through
        // performToLockApp, while only the overlay path needs its disguise view built.
        disguiseReady.set(true);

        if (specialRomDevice) {
            return;
        }
        if (isMainThread()) {
            if (floatWindowProcessor != null) {
                floatWindowProcessor.initDisguiseView();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (floatWindowProcessor != null) {
                        floatWindowProcessor.initDisguiseView();
                    }
                }
            });
        }
    }


    /**
     * 刷新锁屏UI界面
     */
    public void refreshLockUi() {
        // On the Activity path a refresh only dismisses the activity's dialog; on the overlay path
        // it shows the lock-screen ad. Both run on the UI thread.
        if (specialRomDevice) {
            if (!isMainThread()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lockActivity != null) {
                            lockActivity.dismissDialog();
                        }
                    }
                });
            } else {
                if (lockActivity != null) {
                    lockActivity.dismissDialog();
                }
            }
            return;
        }

        if (isMainThread()) {
            if (floatWindowProcessor != null) {
                floatWindowProcessor.showLockAppAd();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (floatWindowProcessor != null) {
                        floatWindowProcessor.showLockAppAd();
                    }
                }
            });
        }
    }

    public static boolean isMainThread() {
        // A background thread without a looper gets null from myLooper, which never equals the
        // main looper, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public interface LockCallback {
        void onUnlock(String packageName);

        void onRelock(String packageName);
    }

    /**
     * Called without a null check from onUnlockSuccess and from the overlay's relock event, so it
     * must be set before those events arrive.
     */
    public LockCallback callback;
}
