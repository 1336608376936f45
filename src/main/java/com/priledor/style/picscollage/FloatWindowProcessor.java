/*
 * Manages the full-screen overlay windows of an app lock: a lock page, a disguise cover, an
 * identify view and two small dialogs that sit above the lock page, all added directly to the
 * WindowManager from the application context. The owner calls showDisguiseAppView to cover a
 * locked app, and the configured page type decides whether the disguise cover or the lock page
 * appears. Listeners on those views then lead on to the identify view and the dialogs, and
 * hideAllView removes everything. Each window is tracked by a flag on its view: a show checks it
 * first, and a hide returns early while it is clear. Unlock and relock decisions go back to the
 * owner through UnlockCallback.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tormerio.feature.applock.disguise.DisguiseAppView;
import com.tormerio.feature.applock.disguise.SlideBarView;
import com.tormerio.feature.applock.lockscreen.LockAppView;
import com.tormerio.feature.applock.lockscreen.LockPageAboveDialogView;
import com.tormerio.feature.applock.settings.IdentifyView;

/**
 * Handle lock application float window and disguised application float window.
 */

public final class FloatWindowProcessor {

    private static final String TAG = "LockLog.FloatWindowProcessor";

    /**
     * Taken from the application context once in the constructor and shared by every add and
     * remove below.
     */
    WindowManager windowManager;
    /**
     * Built once in the constructor and reused for every attach of the single lockAppView
     * instance.
     */
    private WindowManager.LayoutParams lockLayoutParams;
    /**
     * Stays null until initDisguiseView runs, so disguiseView must be created before any addView
     * that uses these params.
     */
    private WindowManager.LayoutParams disguiseLayoutParams;
    /**
     * Inflated once and reused for every show; its unlockPending flag marks whether it is
     * attached.
     */
    public LockAppView lockAppView;
    /**
     * Created lazily on the first 801 show, then kept and reused.
     */
    public DisguiseAppView disguiseView;
    /**
     * Inflated again on each showIdentifyView and set back to null after a successful removal.
     */
    public IdentifyView identifyView;
    /**
     * Like changeRelockDialog, this is inflated fresh per show, and its confirmed flag marks it as
     * attached.
     */
    public LockPageAboveDialogView firstUnlockDialog;
    public LockPageAboveDialogView changeRelockDialog;
    /**
     * The handler is bound to the main looper, so onChange runs on the UI thread, where touching
     * the views is allowed. It reloads localized text in views that already exist and skips any
     * that are still null.
     */
    public ContentObserver settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onChange(boolean selfChange) {
            if (lockAppView != null) {
                lockAppView.rebuildSettingsPopup();
            }
            if (disguiseView != null) {
                // The content string is formatted with the view's stored content value, so it
                // stays the same while the language changes.
                disguiseView.contentTextView.setText(AppContext.getInstance().getResources()
                        .getString(R.string.disguise_float_window_content, disguiseView.content));
                disguiseView.okTextView.setText(disguiseView.getResources().getString(R.string.ok));
            }
        }
    };
    /**
     * Lazily built by whichever dialog shows first, then shared by both dialogs; they wrap their
     * content and dim what lies behind them by half.
     */
    WindowManager.LayoutParams dialogLayoutParams;
    /* A <tt>Callback</tt> to notify when program should unlocked or relock after screen off. */
    UnlockCallback unlockCallback;

    /**
     * Sets up the lock page window params and wires its listener once. The dialogs, the identify
     * view and the disguise view are created later, on demand.
     */
    FloatWindowProcessor(UnlockCallback callback) {
        unlockCallback = callback;
        windowManager = (WindowManager) AppContext.getInstance().getSystemService(Context.WINDOW_SERVICE);
        lockLayoutParams = new WindowManager.LayoutParams();
        lockLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        lockLayoutParams.format = PixelFormat.RGBA_8888;
        lockLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        // The translucent status and navigation bar flags are added only on Lollipop and later.
        // Every other flag is the same on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lockLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            lockLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Full width and height anchored to the top, so the lock page covers the whole screen of
        // the app beneath it.
        lockLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lockLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lockLayoutParams.gravity = Gravity.TOP;

        lockAppView = (LockAppView) View.inflate(AppContext.getInstance(), R.layout.layout_lock_app_view, null);
        lockAppView.setOnUnlockSuccessListener(new LockAppView.UnlockListener() {

            @Override
            public final void onUnlockSuccess() {
                // Hides every overlay without telling the owner, unlike onUnlockRequested, which
                // reports the package first.
                Logger.log(TAG, "FloatWindowProcessor onShouldHideMe()");
                hideAllView();
            }

            @Override
            public final void onUnlockRequested(String unlockedPackageName) {
                Logger.log(TAG, "FloatWindowProcessor onUnlockSuccess() unlockedPackageName = " + unlockedPackageName);
                // The relock hint is one-shot: it is disabled here before anything else. Only when
                // the relock type is 1 does the hint dialog take over, and the owner is then told
                // about the unlock from that dialog's OK button instead of here.
                if (AppLockProvider.isNeedHintRelockAfterScreenOff()) {
                    AppLockProvider.disableNeedHintRelockAfterScreenOff();
                    if (AppLockProvider.getRelockType() == 1) {
                        showFirstUnlockSuccessDialogView(unlockedPackageName);
                        return;
                    }
                }
                // The ordinary path reports the unlocked package, then removes every overlay.
                unlockCallback.onAppUnlocked(unlockedPackageName);
                hideAllView();
            }

            @Override
            public final void onPackageUnlocked(final String packageName) {
                showChangeReLockTypeToScreenOffView(packageName);
            }

            @Override
            public final void runOnUnlock(final Runnable runnable) {
                Logger.log(TAG, "FloatWindowProcessor onNeedIdentify()");
                // Any action routed through here runs only after the identify view reports
                // success.
                showIdentifyView(runnable);
            }
        });

        SettingsStore.registerObserver(settingsObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
    }

    private void showChangeReLockTypeToScreenOffView(final String packageName) {
        Logger.log(TAG, "FloatWindowProcessor showChangeReLockTypeToScreenOffView() packageName = " + packageName);
        // Removes a dialog that is still attached before its reference is replaced, because once
        // the field points to a new view the old one could no longer be removed.
        if (changeRelockDialog != null && changeRelockDialog.confirmed.get()) {
            hideChangeRelockDialog();
        }
        // The preference is written before the dialog is added, so it stays set even if addView
        // fails below.
        SettingsStore.createWithName(AppContext.getInstance(), "optimizer_app_lock")
                .putBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", true);
        changeRelockDialog = (LockPageAboveDialogView) View.inflate(AppContext.getInstance(),
                R.layout.layout_above_lock_page_dialog_view, null);
        changeRelockDialog.bindDialog(null,
                AppContext.getInstance().getString(R.string.dialog_hint_change_relock_type_to_screen_off_content),
                AppContext.getInstance().getString(R.string.ok), AppContext.getInstance().getString(R.string.cancel),
                new LockPageAboveDialogView.DialogListener() {

                    @Override
                    public final void onPositiveClick() {
                        // Closes the dialog first, so only the identify view is on screen while
                        // the change waits for confirmation.
                        hideChangeRelockDialog();

                        final Runnable runnable = new Runnable() {
                            @Override
                            public final void run() {
                                // Runs only after identification succeeds. It stores relock type
                                // 1, tells the owner this package should relock after the screen
                                // turns off, clears all overlays and shows a toast.
                                AppLockProvider.setRelockType(1);
                                unlockCallback.onRelockAfterScreenOff(packageName);
                                hideAllView();
                                ToastUtil.showToast(AppContext.getInstance()
                                        .getString(R.string.app_lock_relock_after_screen_off_toast_hint_content));
                            }
                        };
                        showIdentifyView(runnable);
                    }

                    @Override
                    public final void onNegativeClick() {
                        // Cancel just closes the dialog and leaves the relock type as it was.
                        hideChangeRelockDialog();
                    }
                });
        // These params are shared with showFirstUnlockSuccessDialogView, and whichever runs first
        // creates them.
        if (dialogLayoutParams == null) {
            dialogLayoutParams = new WindowManager.LayoutParams();
            dialogLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            dialogLayoutParams.format = PixelFormat.RGBA_8888;
            dialogLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            dialogLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogLayoutParams.dimAmount = 0.5f;
            dialogLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // If the add fails, the method returns before markConfirmed, so the hide method will treat
        // the dialog as not attached and skip it.
        try {
            windowManager.addView(changeRelockDialog, dialogLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        changeRelockDialog.markConfirmed();
    }

    private void showFirstUnlockSuccessDialogView(final String unlockedPackageName) {
        Logger.log(TAG, "FloatWindowProcessor showFirstUnlockSuccessDialogView() unlockedPackageName = "
                + unlockedPackageName);
        // Same replacement guard as for changeRelockDialog: an attached old dialog is removed
        // before the field is overwritten.
        if (firstUnlockDialog != null && firstUnlockDialog.confirmed.get()) {
            hideFirstUnlockDialog();
        }
        firstUnlockDialog = (LockPageAboveDialogView) View.inflate(AppContext.getInstance(),
                R.layout.layout_above_lock_page_dialog_view, null);
        // The negative label is null, and onNegativeClick below does nothing, so OK is the only
        // action handled.
        firstUnlockDialog.bindDialog(
                AppContext.getInstance().getString(R.string.dialog_hint_relock_after_screen_off_title),
                AppContext.getInstance().getString(R.string.dialog_hint_relock_after_screen_off_content),
                AppContext.getInstance().getString(android.R.string.ok), null,
                new LockPageAboveDialogView.DialogListener() {

                    @Override
                    public final void onPositiveClick() {
                        // Finishes the unlock that onUnlockRequested held back: the owner is told
                        // about the package, then every overlay is removed.
                        unlockCallback.onAppUnlocked(unlockedPackageName);
                        hideAllView();
                    }

                    @Override
                    public final void onNegativeClick() {
                    }
                });
        if (dialogLayoutParams == null) {
            dialogLayoutParams = new WindowManager.LayoutParams();
            dialogLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            dialogLayoutParams.format = PixelFormat.RGBA_8888;
            dialogLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            dialogLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogLayoutParams.dimAmount = 0.5f;
            dialogLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        try {
            windowManager.addView(firstUnlockDialog, dialogLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        firstUnlockDialog.markConfirmed();
    }

    private void showIdentifyView(final Runnable identifySuccessRunnable) {
        Logger.log(TAG, "showIdentifyView()");
        // Only one identify view is kept: one still marked as processing is removed before a new
        // one is inflated.
        if (identifyView != null && identifyView.processing.get()) {
            hideIdentifyView();
        }
        identifyView = (IdentifyView) View.inflate(AppContext.getInstance(), R.layout.layout_identify_view, null);
        identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {

            @Override
            public final void onSuccess() {
                // The view is removed and the field cleared before the action runs, so an action
                // that calls hideAllView finds identifyView null and skips it.
                hideIdentifyView();
                if (identifySuccessRunnable != null) {
                    identifySuccessRunnable.run();
                }
            }

            @Override
            public final void onBack() {
                hideIdentifyView();
            }
        });

        // New params are made on each call. They match the lock page params except that
        // FLAG_NOT_FOCUSABLE is left out.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        // Unlike the lock page, the identify view must be focusable to take input
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP;

        try {
            windowManager.addView(identifyView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Processing is marked only after addView succeeds, so a failed add leaves nothing that
        // hideIdentifyView would try to remove.
        identifyView.processing.set(true);
        identifyView.refreshMode();
    }

    /**
     * Each hide returns early when its window is not attached, so this is safe to call at any
     * point, even twice in a row.
     */
    public final void hideAllView() {
        Logger.log(TAG, "FloatWindowProcessor hideAllView()");
        hideLockAppView();
        hideDisguiseAppView();
        hideIdentifyView();
        hideFirstUnlockDialog();
        hideChangeRelockDialog();
    }

    final void showDisguiseAppView() {
        // 801 shows the disguise cover, 802 and 803 show the lock page
        switch (AppLockConfig.getInstance().getLockPageUIType()) {
            // The cover is created on first use, which also builds disguiseLayoutParams. An
            // attached cover is removed and added again rather than added a second time.
            case 801:
                final String appLabel = AppLockConfig.getInstance().appLabel;
                Logger.log(TAG, "FloatWindowProcessor showDisguiseAppVew() appLabel = " + appLabel);
                if (disguiseView == null) {
                    initDisguiseView();
                }
                if (disguiseView.visible.get()) {
                    hideDisguiseAppView();
                }
                try {
                    windowManager.addView(disguiseView, disguiseLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // show runs only after addView succeeds and receives the current app label.
                disguiseView.show(appLabel);
                Analytics.logEvent("DisguiseLock_PageCoverOnOtherApps_Viewed", "AppName", appLabel);
                return;
            case 802:
            case 803:
                // A lock page that is already attached is left as it is, so repeated calls do not
                // add it twice or count it twice.
                if (!lockAppView.unlockPending.get()) {
                    try {
                        windowManager.addView(lockAppView, lockLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    Logger.log("LockLog.LockAppView", "LockAppView onShow()");
                    lockAppView.unlockPending.set(true);
                    // Every field below is reassigned from the current config on each show, so the
                    // reused view does not carry over the previous app's values or intrusion
                    // count.
                    lockAppView.intrudeCount = 0;
                    lockAppView.lockType = AppLockProvider.getLockStyle();
                    lockAppView.themeName = AppLockConfig.getInstance().appLabel;
                    lockAppView.lockedPackageName = AppLockConfig.getInstance().lockedPackageName;
                    lockAppView.backgroundColor = AppLockConfig.getInstance().lockIndex;
                    lockAppView.appNameText.setText(lockAppView.themeName);
                    lockAppView.applyLockMode();
                    lockAppView.rebuildSettingsPopup();
                    // Increments a persisted show counter, starting from 0 when it is unset; for
                    // example, a stored 4 becomes 5.
                    SettingsStore workStore = SettingsStore.createWithName(lockAppView.getContext(),
                            "optimizer_app_lock_work");
                    workStore.putInt("PREF_KEY_UNLOCK_SCREEN_SHOW_COUNT",
                            workStore.getInt("PREF_KEY_UNLOCK_SCREEN_SHOW_COUNT", 0) + 1);
                    EventTracker.logExtendedActive();
                    Analytics3.logStartFlurry();
                    Analytics.logEvent("App_Started");
                    // LockedCount is sent as text, for example "3".
                    Analytics.logEvent("AppLock_PageUnlock_OnOtherApps_Viewed", "Format", "FloatWindow",
                            "WithAccessibility", AccessibilityUtils.isAccessibilityGranted() ? "Yes" : "No",
                            "NetworkStatus", SystemUtils.isNetworkAvailable(AppContext.getInstance()) ? "Yes" : "No",
                            "LockedCount", String.valueOf(AppLockProvider.getLockedAppCount()));
                }
                break;
        }
    }

    public final void hideLockAppView() {
        // The lock page is removed only while unlockPending is set. On any removal failure the
        // method returns before reset, so the view stays marked as attached.
        if (!lockAppView.unlockPending.get()) {
            return;
        }
        try {
            windowManager.removeViewImmediate(lockAppView);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        lockAppView.reset();
        // This pairs with logStartFlurry in the lock page show; the stop is sent only when no
        // framework session is running.
        if (!FrameworkSessionHelper.isSessionStart()) {
            Analytics3.logStopFlurry();
        }
    }

    /**
     * An ad is requested only while the lock page is showing, no ad has been shown yet, and the
     * locked package is not a browser.
     */
    final void showLockAppAd() {
        if (lockAppView.unlockPending.get() && !lockAppView.adShown
                && !AppLockAdManager.getInstance().isBrowserPackage(lockAppView.lockedPackageName)) {
            // The ad is skipped only when both hold: type 802 with orientationCode 2. For example,
            // 802 with code 1 or 803 with code 2 still polls. A null poll result shows nothing.
            if (AppLockConfig.getInstance().getLockPageUIType() != 802 || lockAppView.orientationCode != 2) {
                NativeAdBase2 ad = AppLockAdManager.getInstance().pollAd();
                if (ad != null) {
                    lockAppView.showNormalAd2(ad);
                }
            }
        }
    }

    /**
     * Inflates the cover and builds its window params. It must run before the cover is added,
     * which showDisguiseAppView ensures by calling it when disguiseView is null.
     */
    final void initDisguiseView() {
        Logger.log(TAG, "FloatWindowProcessor initDisguisedFunction()");
        disguiseView = (DisguiseAppView) View.inflate(AppContext.getInstance(), R.layout.layout_disguise_app_view, null);
        disguiseView.setSlideSuccessfullyListener(new SlideBarView.SlideBarListener() {

            @Override
            public final void onSlideStart() {
            }

            @Override
            public final void onSlideSucceeded() {
                // After a successful slide, the cover is removed and showDisguiseAppView runs
                // again, so what appears next depends on the page type read at that moment.
                hideDisguiseAppView();
                showDisguiseAppView();
                Analytics.logEvent("DisguiseLock_PageCover_Unlock_Success");
            }

            @Override
            public final void onSlideFailed() {
            }
        });

        // Same window setup as the lock page: full screen, anchored to the top, not focusable.
        disguiseLayoutParams = new WindowManager.LayoutParams();
        disguiseLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        disguiseLayoutParams.format = PixelFormat.RGBA_8888;
        disguiseLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            disguiseLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            disguiseLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        disguiseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        disguiseLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        disguiseLayoutParams.gravity = Gravity.TOP;
    }

    /**
     * Returns early when the cover was never created or is not visible. The view's hide runs only
     * after removeViewImmediate succeeds.
     */
    public final void hideDisguiseAppView() {
        if (disguiseView == null) {
            return;
        }
        if (!disguiseView.visible.get()) {
            return;
        }
        try {
            windowManager.removeViewImmediate(disguiseView);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        disguiseView.hide();
    }

    /**
     * Callback.
     */
    interface UnlockCallback {
        /**
         * Called with the package that the user has just unlocked, either directly or after the
         * first-unlock hint dialog is confirmed.
         */
        void onAppUnlocked(String packageName);

        /**
         * Called with the package only after the user accepts the change and then passes
         * identification.
         */
        void onRelockAfterScreenOff(String packageName);
    }

    /**
     * removeViewImmediate detaches the dialog before returning. The flag and the reference are
     * cleared only after that succeeds, so a failed removal can be tried again.
     */
    public final void hideFirstUnlockDialog() {
        if (firstUnlockDialog == null) {
            return;
        }
        if (!firstUnlockDialog.confirmed.get()) {
            return;
        }
        try {
            windowManager.removeViewImmediate(firstUnlockDialog);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        firstUnlockDialog.markUnconfirmed();
        firstUnlockDialog = null;
    }

    /**
     * Follows the same rules as hideFirstUnlockDialog: no-op when the dialog is absent or not
     * confirmed, and state is cleared only after removal succeeds.
     */
    public final void hideChangeRelockDialog() {
        if (changeRelockDialog == null) {
            return;
        }
        if (!changeRelockDialog.confirmed.get()) {
            return;
        }
        try {
            windowManager.removeViewImmediate(changeRelockDialog);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        changeRelockDialog.markUnconfirmed();
        changeRelockDialog = null;
    }

    /**
     * Any removal failure returns early and keeps the reference and its processing flag, so a
     * later hide can try again.
     */
    public final void hideIdentifyView() {
        if (identifyView == null) {
            return;
        }
        if (!identifyView.processing.get()) {
            return;
        }
        try {
            windowManager.removeViewImmediate(identifyView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The processing flag is cleared before the reference is dropped, so a showIdentifyView
        // that follows creates a new view without trying to remove this one.
        identifyView.clearProcessing();
        identifyView = null;
    }
}
