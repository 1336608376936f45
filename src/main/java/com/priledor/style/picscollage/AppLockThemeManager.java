/*
 * Keeps one process-wide AppLockTheme in step with the stored theme package and the lock style,
 * and posts a theme-changed event over EventBus after each change. The private constructor builds
 * the theme from the stored package name and current lock style without loading assets.
 * startAndUpdateThemeResource2 then registers one observer for the theme setting and one for the
 * lock style and, if the stored theme is an installed theme package, loads it at once. Package
 * changes go through updateAppLockTheme2; lock-style changes reload assets only while the default
 * theme is selected.
 */
package com.priledor.style.picscollage;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLockThemeManager {
    private static final String LOG_TAG = "LockLog.ThemeMgr";

    /**
     * volatile, together with the second null check inside the synchronized block, lets
     * getInstance create one instance and publish it fully built to other threads.
     */
    private static volatile AppLockThemeManager instance;

    public AppLockTheme theme;
    public ContentObserver appLockThemeObserver;
    public ContentObserver themeTypeObserver;

    public static AppLockThemeManager getInstance() {
        if (instance == null) {
            synchronized (AppLockThemeManager.class) {
                if (instance == null) {
                    instance = new AppLockThemeManager();
                }
            }
        }

        return instance;
    }

    private AppLockThemeManager() {
        Logger.log(LOG_TAG, "AppLockThemeManager()");
        theme = new AppLockTheme(AppLockThemeUtil.getAppLockThemePackageName(),
                AppLockProvider.getLockStyle(), AppLockConfig.getInstance().specialRomDevice);
    }

    /**
     * Each call creates and registers new observers and overwrites the fields holding the previous
     * ones, so it is meant to run once.
     */
    public final void startAndUpdateThemeResource2() {
        Logger.log(LOG_TAG, "AppLockThemeManager startAndUpdateThemeResource() appLockThemePackageName IS " + theme.themePackageName);

        // Callbacks run on the main thread. Until AppLockController reports init, a package change
        // only releases cached images instead of loading the new theme.
        appLockThemeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public final void onChange(final boolean selfChange) {
                super.onChange(selfChange);

                if (AppLockController.getInstance().inited.get()) {
                    updateAppLockTheme2(AppLockThemeUtil.getAppLockThemePackageName());
                } else {
                    theme.releaseThemeResources();
                }
            }
        };
        SettingsStore.registerObserver(appLockThemeObserver, AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME
                , AppLockThemeUtil.PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME);

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, and lock-style callbacks are delivered there.
        themeTypeObserver = new ContentObserver(new Handler()) {
            @Override
            public final void onChange(final boolean selfChange) {
                super.onChange(selfChange);

                // Only while the default theme is selected is the new lock style read and its
                // assets loaded; for other themes themeType keeps its old value and only the event
                // below is posted.
                if (TextUtils.equals("com.tormerio.keyboardutils", theme.themePackageName)) {
                    theme.themeType = AppLockProvider.getLockStyle();
                    switch (theme.themeType) {
                        case 101: // gesture lock
                            theme.clearNumberDrawables();
                            theme.loadGestureDotsNormal();
                            theme.loadGestureDotsConnecting();
                            theme.loadGestureDotsWrong();
                            theme.loadGestureDotConfirm();
                            theme.loadConnectingLineColor();
                            theme.loadPasswordConfirmLineColor();
                            theme.loadPasswordWrongLineColor();
                            theme.loadLineWidth();
                            break;
                        case 102: // number lock
                            theme.clearGestureBitmaps();
                            theme.loadNumberDrawablesNormal();
                            theme.loadNumberDrawablesClicking();
                            theme.loadNumberInputAreaNormal();
                            theme.loadNumberInputAreaInputting();
                            theme.loadNumberInputAreaPasswordConfirm();
                            theme.loadNumberInputAreaPasswordWrong();
                            theme.loadNumberDeleteNormal();
                            theme.loadNumberDeleteClicking();
                            theme.loadNumber0Normal();
                            theme.loadNumber0Clicking();
                            break;
                    }
                }
                EventBus.post(AppLockThemeUtil.NOTIFICATION_NAME_THEME_RESOURCE_CHANGED);
            }
        };
        AppContext.getContext().getContentResolver().registerContentObserver(AppLockProvider.getLockStyleChangedUri(), true, themeTypeObserver);

        // isThemePackageInstalled is false for the default package, so the default theme is not
        // loaded here and its assets come from the lazy getters.
        if (AppLockThemeUtil.isThemePackageInstalled(theme.themePackageName)) {
            updateAppLockTheme2(theme.themePackageName);
        }
    }

    /**
     * The finally block posts the change event on every path, including the early return for the
     * default theme and an exception from initOrUpdateLockInfo2 that is swallowed below.
     */
    private void updateAppLockTheme2(final String appLockThemePackageName) {
        Logger.log(LOG_TAG, "AppLockThemeManager updateAppLockTheme() ");
        try {
            if (TextUtils.equals("com.tormerio.keyboardutils", appLockThemePackageName)) {
                theme.releaseThemeResources();
                return;
            }

            try {
                theme.initOrUpdateLockInfo2(appLockThemePackageName);

                Logger.log(LOG_TAG, "AppLockThemeManager updateAppLockTheme() update theme finish!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            EventBus.post(AppLockThemeUtil.NOTIFICATION_NAME_THEME_RESOURCE_CHANGED);
        }
    }
}
