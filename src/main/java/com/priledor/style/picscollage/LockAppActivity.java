/*
 * Full-screen lock page shown over a locked app. onStart reads the locked package, label, colour
 * and lock style from the shared AppLockConfig singleton and calls updateLockState. That method
 * picks a disguise cover, a fingerprint view or a pattern/PIN view, and lazily inflates each from
 * a ViewStub at most once per instance. Pattern and PIN listeners compare input with the stored
 * secret: a match posts onUnlockSucceed, which reports success to AppLockConfig and moves the task
 * back, while a miss shakes the view, counts toward an intruder photo and logs analytics. The
 * settings menu offers password recovery, relock settings, dropping the lock and leaving
 * fingerprint, and gates the protective actions behind an IdentifyView overlay. The instance
 * registers itself in AppLockConfig.lockActivity in onCreate and clears that in onDestroy, and ad
 * or content slots are filled or cleared depending on whether the package counts as a browser
 * package.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.PopupMenu;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.applock.applockthemes.view.LockPatternThemeView;
import com.tormerio.feature.applock.applockthemes.view.PINIndicatorThemeView;
import com.tormerio.feature.applock.applockthemes.view.PINKeyboardThemeView;
import com.tormerio.feature.applock.disguise.DisguiseAppView;
import com.tormerio.feature.applock.disguise.SlideBarView;
import com.tormerio.feature.applock.lockscreen.PresentationPanelArea;
import com.tormerio.feature.applock.lockscreen.SnapSurfaceView;
import com.tormerio.feature.applock.settings.IdentifyView;
import com.tormerio.feature.applock.view.FallingSurfaceView;
import com.tormerio.feature.applock.view.LockPatternView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;

/**
 * AppLock.
 * <p>
 * UI activity for locked applications
 */
public class LockAppActivity extends BaseActivity2 {

    /**
     * Request code for the PasswordSetActivity2 launch that follows a successful Google credential
     * check; onActivityResult matches it to show the reset-success toast.
     */
    private static final int REQUEST_CODE_RESET_PASSWORD = 1;

    /**
     * Boolean extra, always set to true, on the intent that opens AppLockSettingActivity from the
     * relock menu entry after identity is confirmed.
     */
    private static final String INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE = "INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE";

    // Intent extra tags to app theme center.
    private static final String EXTRA_KEY_FUNCTION_NAME_JUMP_TO = "EXTRA_KEY_FUNCTION_NAME_JUMP_TO";
    /**
     * Value paired with EXTRA_KEY_FUNCTION_NAME_JUMP_TO in the theme-center intent built in
     * onCreate.
     */
    private static final String EXTRA_VALUE_APP_LOCK_THEMES = "EXTRA_VALUE_APP_LOCK_THEMES";

    // Menu related
    private PopupMenu rightUpperMenu;
    /**
     * Cached in onCreate so setChangeUnlockMenuVisible can toggle it on each updateLockState
     * without looking the item up again.
     */
    private MenuItem changeUnlockMethodItem;
    /**
     * Forget-password verify type from AppLockProvider, read in onCreate and reread on every
     * settings click. The menu listener switches on it: -1 and unlisted values do nothing, 1 goes
     * through the Google account, 2 through the recovery email and 3 through the security
     * question.
     */
    private int unlockMethod;

    /**
     * Root background, filled with themeColor for the default theme and the fingerprint page, or
     * with the theme's portrait drawable for a custom theme.
     */
    private View backgroundView;

    // Top title
    private TextView appNameText;
    /**
     * Top title area. Its alpha follows the presentation panel's pager, so it is hidden on page 0
     * and fades in as the user scrolls off that page.
     */
    private ViewGroup titleAppArea;
    /**
     * Found in initPresentationPanel and shaken together with titleAppArea when the pager is not
     * on page 0.
     */
    private ViewGroup titleSelfArea;
    /**
     * Shows the launcher icon for the default theme or the theme's watermark drawable for a custom
     * theme.
     */
    private AppCompatImageView watermarkIcon;
    /**
     * Opens rightUpperMenu. Its icon is replaced by applyDefaultTheme or applyCustomTheme on every
     * pattern/PIN showing.
     */
    private AppCompatImageView settingsButton;
    /**
     * Hidden in onCreate and again whenever the locked package is a browser package.
     */
    private AppCompatImageView giftBoxIcon;

    // Main content area
    private FingerprintLockAppView fingerprintLockView;
    /**
     * Container for the pattern/PIN views. It is found in initPresentationPanel, so it stays null
     * until the first pattern/PIN page, which is why showFingerprintLock checks it before hiding
     * it.
     */
    private View traditionUnlockArea;

    /**
     * The default-theme views (gesturePatternView, pinIndicatorView, normalPinKeyboard) are set
     * only by initDefaultThemeLock and stay null while only the custom theme has been used;
     * showLockView and shakeLock's listener null-check them for that reason.
     */
    private LockPatternView gesturePatternView;
    PINIndicatorView pinIndicatorView;
    private PINKeyboardView normalPinKeyboard;
    /**
     * Pager holding the app info and the ad/content pages, set by initPresentationPanel. shakeLock
     * and showLockView use it without a null check, so they rely on that method having run first.
     */
    private PresentationPanelArea presentationPanel;

    /**
     * Custom-theme counterparts of the default views, set only by initCustomThemeLock and null
     * until the custom theme is first needed.
     */
    private LockPatternThemeView themeGesturePattern;
    PINIndicatorThemeView themePinIndicator;
    private PINKeyboardThemeView themePinKeyboard;

    //dialog
    Dialog unlockHintDialog;
    /**
     * Both dialogs are kept in fields so onStop can dismiss whichever one is still showing when
     * the page leaves the screen, and so their button handlers can dismiss them by reference.
     */
    private Dialog changeRelockDialog;

    //disguise app var
    private DisguiseAppView disguiseAppView;

    // Ad related.
    private FrameLayout adContainerLayout;

    /**
     * Ad handle that onStop releases and nulls, so a later showing never touches a released
     * instance.
     */
    private AdBase adHolder;
    /**
     * Preferences store named optimizer_app_lock_work; it holds the unlock-page show counter and
     * the flag recording that the relock-type hint was shown.
     */
    private SettingsStore prefs;
    /**
     * Overlay for the disguise cover, created on the first performDisguiseApp call and hidden in
     * onStop.
     */
    private FrameLayout disguiseTopLayer;
    /**
     * Overlay that holds identifyView. Whichever identify-gated action runs first creates it.
     * onStop, the back key and both identify callbacks hide it.
     */
    FrameLayout identifyTopLayer;

    // Identify UI Element
    private IdentifyView identifyView;

    private FallingSurfaceView fallingSurfaceView;

    /**
     * Read from AppLockConfig.lockIndex in onStart and used as an ARGB colour for the background
     * and status bar. Every overlay that changes the status bar colour restores this value when it
     * closes.
     */
    int themeColor;
    /**
     * Package of the app being locked, read in onStart. It keys the unlock report, the removal
     * from the locked list, the intruder photo, the relock callback and every browser-package
     * check.
     */
    String packageName;
    private String appLabel;
    /**
     * True from onStart until onStop, moveTaskToBack or closeWithAnimation. dismissDialog places
     * no ad unless it is set.
     */
    private boolean foreground;
    /**
     * Set once handleAdShow has filled the panel with an ad or content, and cleared in onStop.
     * dismissDialog checks it so a showing that already has an ad gets no second one.
     */
    private boolean adShown;
    /**
     * Fingerprint errors in the current showing, driving the onError ladder in
     * initFingerprintLock. onStop resets it whenever the fingerprint view exists.
     */
    private int fingerprintAttempts;
    /**
     * Wrong pattern/PIN entries since the last onStart; countIntruder compares it with the
     * configured trigger count.
     */
    private int intruderSelfieCount;

    /**
     * Each flag records that the matching init method has run, so its ViewStub is inflated and its
     * listeners attached at most once per activity instance.
     */
    private boolean panelInflated;
    private boolean fingerprintInflated;
    private boolean defaultThemeInflated;
    private boolean customThemeInflated;

    /**
     * Camera view for the intruder photo, found in initPresentationPanel. Making it visible starts
     * a capture, either photo callback hides it again, and onDestroy releases its camera.
     */
    private SnapSurfaceView snapSurfaceView;
    /**
     * Lock style from AppLockProvider, read in onStart: 101 selects the pattern views and 102 the
     * PIN views; any other value leaves their visibility unchanged.
     */
    private int lockMode;
    /**
     * Loaded on the first shake and reused afterwards; its end listener clears whichever PIN
     * indicator exists.
     */
    private Animation shakeAnimation;

    /**
     * Handler created with the activity, so it posts to the activity's main looper; it runs the
     * 200 ms delays after right or wrong input.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("LockLog.LockAppActivity", "LockAppActivity onCreate() Start!");

        // Register this activity.
        AppLockConfig lockConfig = AppLockConfig.getInstance();
        Logger.info("LockLog.LockProcessor",
                "LockProcessor registerLockAppActivity() activity = ".concat(String.valueOf(this)));
        // onDestroy undoes this registration only while the field still points at this instance.
        lockConfig.lockActivity = this;

        setContentView(AppResources3.LayoutRes.activity_lock_app);
        backgroundView = findViewById(AppResources3.ViewIds.app_lock_background);
        prefs = SettingsStore.createWithName(AppContext.get(), "optimizer_app_lock_work");

        // Initialize Menu.
        rightUpperMenu = new PopupMenu(this, findViewById(AppResources3.ViewIds.right_upper_corner));
        Menu menu = rightUpperMenu.getMenu();
        rightUpperMenu.getMenuInflater().inflate(AppResources3.MenuRes.lock_app_activity_setting, menu);
        changeUnlockMethodItem = menu.findItem(AppResources3.ViewIds.lock_app_item_change_unlock_method);
        // First read only. The settings button rereads the value before every menu show, so a
        // change made elsewhere reaches both the item's visibility and this listener.
        unlockMethod = AppLockProvider.getForgetPasswordVerifyType();

        // Every branch returns true to consume the click; the change-unlock branch reaches the
        // final return after rebuilding the page.
        rightUpperMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final int id = item.getItemId();
                if (id == AppResources3.ViewIds.lock_app_item_forget_password) {
                    Logger.info("LockLog.LockAppActivity", "LockAppActivity onMenuItemClick() item: forget_password");
                    Analytics.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");

                    // Type -1 and any unlisted type consume the click without acting, matching the
                    // settings button, which hides the item for those types.
                    switch (unlockMethod) {
                        case -1:
                            return true;
                        case 2:
                            // The recovery email gets a code that resets the password.
                            AppContext.get().startActivity(new Intent(AppContext.get(), ForgetPasswordActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        case 1:
                            // Type 1 needs a Google account on the device. Without one, only an
                            // explanatory dialog with an OK button is shown.
                            final Account account = GoogleAccountHelper.getAccount();
                            if (account == null) {
                                DialogUtils.show(new android.support.v7.app.AlertDialog.Builder(LockAppActivity.this)
                                        .setTitle(getString(AppResources3.StringRes.forget_password_exception_no_google_account_title))
                                        .setMessage(getString(AppResources3.StringRes.forget_password_exception_no_google_account_content))
                                        .setPositiveButton(getString(AppResources3.StringRes.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create());
                            } else if (SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured()) {
                                // When the security question is both enabled and configured,
                                // recovery opens FindPasswordActivity instead of going through the
                                // account credential check.
                                AppContext.get().startActivity(
                                        new Intent(AppContext.get(), FindPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                                .FLAG_ACTIVITY_NEW_TASK));
                            } else {
                                // Otherwise the user must confirm the account's credentials. The
                                // negative button only closes this dialog.
                                showDialog(new AlertDialog.Builder(LockAppActivity.this)
                                        .setTitle(AppResources3.StringRes.forget_password_have_google_account_dialog_title)
                                        .setMessage(AppResources3.StringRes.forget_password_have_google_account_dialog_content)
                                        .setPositiveButton(AppResources3.StringRes.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Analytics.logEvent("AppLock_ResetPassword_GoogleAccountAlert_Confirm_Clicked");
                                                try {

                                                    // Registers the Google services package with
                                                    // setOnceIgnoreAppPackageName before
                                                    // confirmCredentials opens that package's credential
                                                    // screen.
                                                    AppLockProvider.setOnceIgnoreAppPackageName("com.google.android.gms");
                                                    // Passing this activity lets AccountManager start
                                                    // the credential screen itself. The null handler
                                                    // means the callback runs on the main thread, so it
                                                    // can start activities and show dialogs directly.
                                                    AccountManager.get(LockAppActivity.this).confirmCredentials(account, new Bundle(), LockAppActivity.this, new
                                                            AccountManagerCallback<Bundle>() {
                                                                @Override
                                                                public void run(AccountManagerFuture<Bundle> future) {
                                                                    // validateSuccess stays false and exceptionMessage
                                                                    // stays empty unless getResult succeeds or throws. A
                                                                    // thrown error is kept as its toString for the
                                                                    // network check below.
                                                                    boolean validateSuccess = false;
                                                                    String exceptionMessage = "";
                                                                    try {
                                                                        Bundle bundle = future.getResult();
                                                                        validateSuccess = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        exceptionMessage = e.toString();
                                                                    }
                                                                    // On success, password setup opens for a result
                                                                    // under REQUEST_CODE_RESET_PASSWORD. A failure whose
                                                                    // text contains "no network" gets a network dialog.
                                                                    // A refusal or any other error shows nothing.
                                                                    if (validateSuccess) {
                                                                        startActivityForResult(new Intent(LockAppActivity.this, PasswordSetActivity2
                                                                                .class), REQUEST_CODE_RESET_PASSWORD);
                                                                        Analytics.logEvent("AppLock_ResetPassword_Page_Viewed", "Entrance", " GoogleAccount");
                                                                    } else if (exceptionMessage.contains("no network")) {
                                                                        DialogUtils.show(new android.support.v7.app.AlertDialog.Builder(LockAppActivity.this)
                                                                                .setTitle(getString(AppResources3.StringRes
                                                                                        .forget_password_exception_network_error_title))
                                                                                .setMessage(getString(AppResources3.StringRes
                                                                                        .forget_password_exception_network_error_content))
                                                                                .setPositiveButton(getString(AppResources3.StringRes.ok), new DialogInterface
                                                                                        .OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                })
                                                                                .create());
                                                                    }
                                                                }
                                                            }, null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // The confirm dialog closes as soon as the request
                                                // is issued, even if issuing it threw; the result
                                                // arrives later through the callback.
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(AppResources3.StringRes.forget_password_have_google_account_dialog_negative_button_text, new
                                                DialogInterface
                                                        .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create());
                            }
                            return true;
                        case 3:
                            // Type 3 acts only when the security question is enabled and
                            // configured, the same rule the settings button uses to show the item;
                            // otherwise the click is consumed with no effect.
                            if (SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured()) {
                                // Without a Google account the question screen opens directly;
                                // with one, FindPasswordActivity is used, as in type 1.
                                if (GoogleAccountHelper.getAccount() == null) {
                                    AppContext.get().startActivity(new Intent(AppContext.get(), FindBySecurityQuestionActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    AppContext.get().startActivity(new Intent(AppContext.get(), FindPasswordActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }
                            return true;
                        default:
                            return true;
                    }
                } else if (id == AppResources3.ViewIds.lock_app_item_re_lock_setting) {
                    Logger.info("LockLog.LockAppActivity", "LockAppActivity onMenuItemClick() item: re_lock_settings");
                    Analytics.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnRelock_Clicked");

                    // Held back until identity is confirmed; it runs only from the IdentifyView
                    // success callback below.
                    final Runnable unlockAction = new Runnable() {
                        @Override
                        public void run() {
                            LockAppActivity.this.startActivity(new Intent(LockAppActivity.this, AppLockSettingActivity.class)
                                    .putExtra(INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE, true)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    };
                    // Identify UI
                    final ViewStub identifyVS = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_identify_top_layer);
                    // findViewById no longer finds a ViewStub once it has been inflated and
                    // replaced. The overlay and its IdentifyView are therefore built only by the
                    // first identify-gated action, and every later one reuses them.
                    if (identifyVS != null) {
                        identifyVS.inflate();
                        identifyTopLayer = (FrameLayout) findViewById(AppResources3.ViewIds.identify_top_layer_view_group);
                        identifyView = (IdentifyView) View.inflate(LockAppActivity.this, AppResources3.LayoutRes.layout_identify_view, null);
                        identifyTopLayer.addView(identifyView);
                    }

                    // Setting the listener on each request replaces the earlier one, so the reused
                    // IdentifyView runs the action of the latest request.
                    identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
                        @Override
                        public void onSuccess() {
                            identifyTopLayer.setVisibility(View.GONE);
                            // Whether identity succeeds or the user backs out, the status bar
                            // returns to themeColor because the overlay used dark blue.
                            StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                            if (unlockAction != null) {
                                unlockAction.run();
                            }
                        }

                        @Override
                        public void onBack() {
                            identifyTopLayer.setVisibility(View.GONE);
                            StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                        }
                    });

                    // refreshMode runs on the reused view before the overlay is shown with a
                    // dark-blue status bar.
                    identifyView.refreshMode();
                    identifyTopLayer.setVisibility(View.VISIBLE);
                    StatusBarUtil.setStatusBarColor3(LockAppActivity.this,
                            getResources().getColor(AppResources3.ColorRes.app_lock_dark_blue_background));
                    return true;
                } else if (id == AppResources3.ViewIds.lock_app_item_do_not_lock_this_app) {
                    Logger.info("LockLog.LockAppActivity", "LockAppActivity onMenuItemClick() item: do_not_lock_this_app");

                    // Same identify-gated flow as the relock entry, but on success the package is
                    // removed from the locked list and the page moves back without reporting an
                    // unlock.
                    final Runnable unlockAction = new Runnable() {
                        @Override
                        public void run() {
                            // On remove - remove current application from the locked list.
                            AppLockProvider.removeLockedApp(packageName);
                            LockAppActivity.this.moveTaskToBack(true);
                            Toast.makeText(AppContext.get(), AppResources3.StringRes.app_lock_do_not_lock_this_app_toast_hint, Toast.LENGTH_SHORT)
                                    .show();

                        }
                    };

                    // Identify UI
                    final ViewStub identifyVS = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_identify_top_layer);
                    if (identifyVS != null) {
                        identifyVS.inflate();
                        identifyTopLayer = (FrameLayout) findViewById(AppResources3.ViewIds.identify_top_layer_view_group);
                        identifyView = (IdentifyView) View.inflate(LockAppActivity.this, AppResources3.LayoutRes.layout_identify_view, null);
                        identifyTopLayer.addView(identifyView);
                    }

                    identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
                        @Override
                        public void onSuccess() {
                            identifyTopLayer.setVisibility(View.GONE);
                            StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                            if (unlockAction != null) {
                                unlockAction.run();
                            }
                        }

                        @Override
                        public void onBack() {
                            identifyTopLayer.setVisibility(View.GONE);
                            StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                        }
                    });

                    identifyView.refreshMode();
                    identifyTopLayer.setVisibility(View.VISIBLE);
                    StatusBarUtil.setStatusBarColor3(LockAppActivity.this,
                            getResources().getColor(AppResources3.ColorRes.app_lock_dark_blue_background));
                    // Logged when the identify overlay opens, before the user has confirmed
                    // anything.
                    Analytics.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnDoNotLock_Clicked");
                    return true;
                } else if (id == AppResources3.ViewIds.lock_app_item_change_unlock_method) {
                    // Clearing fingerprintAllowed in the shared config before updateLockState
                    // rebuilds the page with that flag off. setChangeUnlockMenuVisible shows the
                    // item only on the fingerprint page.
                    AppLockConfig.getInstance().fingerprintAllowed = false;
                    updateLockState();
                }
                return true;
            }
        });

        // Show settings menu.
        settingsButton = (AppCompatImageView) findViewById(AppResources3.ViewIds.right_upper_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh the forget password entry before popping up the menu.
                unlockMethod = AppLockProvider.getForgetPasswordVerifyType();
                MenuItem forgetPasswordItem = rightUpperMenu.getMenu().findItem(AppResources3.ViewIds.lock_app_item_forget_password);
                // Types 1 and 2 (recovery email) always show the item. Type 3 shows it only when
                // both security-question checks pass. All other types hide it.
                if (unlockMethod == 1 || unlockMethod == 2) {
                    forgetPasswordItem.setVisible(true);
                } else if (unlockMethod == 3) {
                    forgetPasswordItem.setVisible(SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured());
                } else {
                    forgetPasswordItem.setVisible(false);
                }
                // Visibility is settled just before show, so the menu reflects the verify type
                // read on this click.
                rightUpperMenu.show();
            }
        });

        // Theme center entrance handler; it is not attached to any view.
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jumpIntent = new Intent(MainProcessConfig.mainProcessName);
                jumpIntent.putExtra(EXTRA_KEY_FUNCTION_NAME_JUMP_TO, EXTRA_VALUE_APP_LOCK_THEMES);
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                AppContext.get().startActivity(jumpIntent);
                Analytics.logEvent("AppLock_PageUnlock_onotherapps_clothes_clicked");
                Analytics.logEvent("AppLock_Themes_PageViewed", "Entrance", "LockScreen");
            }
        };

        // App name at the top, split into two lines when it has two words.
        TextView appNameView = (TextView) findViewById(AppResources3.ViewIds.app_name);
        // The name is split on single spaces, so "Foo Bar" becomes "Foo" over "Bar", while "Foo"
        // or "Foo Bar Baz" stays on one line.
        String appName = getResources().getString(AppResources3.StringRes.app_name);
        String[] appNameWords = appName.split(" ");
        if (appNameWords.length == 2) {
            appNameView.setText(appNameWords[0] + "\n" + appNameWords[1]);
        } else {
            appNameView.setText(appName);
        }
        titleAppArea = (ViewGroup) findViewById(AppResources3.ViewIds.title_app_area);
        appNameText = (TextView) findViewById(AppResources3.ViewIds.title_app_name);
        fallingSurfaceView = (FallingSurfaceView) findViewById(AppResources3.ViewIds.falling_surface_view);

        giftBoxIcon = (AppCompatImageView) findViewById(AppResources3.ViewIds.gift_box_icon);
        giftBoxIcon.setVisibility(View.GONE);
        AppLockAdManager.getInstance();
        giftBoxIcon.setVisibility(View.GONE);

        Logger.info("LockLog.LockAppActivity", "LockAppActivity onCreate() End!");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("LockLog.LockAppActivity", "LockAppActivity onStart()");
        AppLockConfig.getInstance().lockCanceled = true;
        foreground = true;
        // Restarting the count makes the intruder-photo trigger depend only on wrong entries made
        // during this showing.
        intruderSelfieCount = 0;

        // Read before updateLockState so showLockView and initCustomThemeLock see the current
        // style.
        lockMode = AppLockProvider.getLockStyle();
        appLabel = AppLockConfig.getInstance().appLabel;
        packageName = AppLockConfig.getInstance().lockedPackageName;
        themeColor = AppLockConfig.getInstance().lockIndex;

        appNameText.setText(appLabel);

        updateLockState();

        // Do incrementation.
        {
            // Read-increment-write on each start: a stored 4 becomes 5, and a missing key counts
            // from 0 to 1.
            int viewCount = prefs.getInt("PREF_KEY_UNLOCK_SCREEN_SHOW_COUNT", 0);
            prefs.putInt("PREF_KEY_UNLOCK_SCREEN_SHOW_COUNT", viewCount + 1);
        }

        Analytics.logEvent("App_Started");
        Analytics.logEvent("AppLock_PageUnlock_OnOtherApps_Viewed",
                "Format", "Activity",
                "WithAccessibility", AccessibilityUtils.isAccessibilityEnabled() ? "Yes" : "No",
                "NetworkStatus", SystemUtils.isNetworkAvailable(AppContext.get()) ? "Yes" : "No",
                "LockedCount", String.valueOf(AppLockProvider.getLockedAppCount()));

        Analytics.logEvent("applock_unlock_page_view");

        final AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
        // Promotion events are logged only when AppLockManager currently holds promotion info.
        if (promotionInfo != null) {
            AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
            EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getUnlockPageViewEvent());
        }

        Logger.info("LockLog.LockAppActivity", "LockAppActivity onStart() End!");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("LockLog.LockAppActivity", "LockAppActivity onStop()");
        foreground = false;
        // Cleared so the next showing may place an ad again through handleAdShow or dismissDialog.
        adShown = false;

        rightUpperMenu.dismiss();

        if (fingerprintLockView != null) {
            FingerprintLockAppView.onHide2();
            fingerprintAttempts = 0;
        }
        if (presentationPanel != null) {
            presentationPanel.adapter.reportAdViewedTime();
        }
        if (unlockHintDialog != null) {
            unlockHintDialog.dismiss();
        }
        if (changeRelockDialog != null) {
            changeRelockDialog.dismiss();
        }

        if (adHolder != null) {
            adHolder.release();
            adHolder = null;
        }
        if (adContainerLayout != null) {
            adContainerLayout.removeAllViews();
            adContainerLayout.setVisibility(View.GONE);
        }

        if (identifyTopLayer != null) {
            identifyTopLayer.setVisibility(View.GONE);
        }

        if (disguiseTopLayer != null) {
            disguiseTopLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (identifyTopLayer != null && identifyTopLayer.getVisibility() == View.VISIBLE) {
                    identifyTopLayer.setVisibility(View.GONE);
                    StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                    return true;
                }
                Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.canResolve(home)) {
                    try {
                        startActivity(home);
                    } catch (Exception e) {
                        // Debug builds rethrow a failed home launch; release builds only print the
                        // stack trace and carry on.
                        if (AppContext.debuggable) {
                            throw e;
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        Logger.info("LockLog.LockAppActivity", "LockAppActivity @Override moveTaskToBack()");
        foreground = false;
        overridePendingTransition(0, AppResources3.AnimRes.fade_out_long);
        boolean result = false;
        try {
            result = super.moveTaskToBack(nonRoot);
        } catch (Exception e) {
            Logger.info("LockLog.LockAppActivity", "LockAppActivity @Override moveTaskToBack() Exception = " + e.toString());
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_RESET_PASSWORD:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), AppResources3.StringRes.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("LockLog.LockAppActivity", "LockAppActivity onDestroy()");
        if (snapSurfaceView != null) {
            snapSurfaceView.releaseCamera();
        }

        if (presentationPanel != null) {
            presentationPanel.adapter.destroyExpressCard();
        }
        if (presentationPanel != null) {
            presentationPanel.adapter.clearAdAndContent();
        }

        if (fingerprintLockView != null) {
            fingerprintLockView.clearAds();
        }

        // Unregister this activity.
        AppLockConfig lockConfig = AppLockConfig.getInstance();
        Logger.info("LockLog.LockProcessor",
                "LockProcessor unregisterLockAppActivity() activity = ".concat(String.valueOf(this)));
        // Compared by identity, so a newer lock activity that registered in its own onCreate stays
        // registered when an older instance is destroyed.
        if (this == lockConfig.lockActivity) {
            lockConfig.lockActivity = null;
        }
    }

    /**
     * Places one ad from AppLockAdManager's pool into the panel, but only while the page is
     * foreground, no ad or content has been shown in this showing, and the package is not a
     * browser package. An empty pool returns null and leaves the panel unchanged.
     */
    public final void dismissDialog() {
        if (!foreground || adShown || AppLockAdManager.getInstance().isBrowserPackage(packageName)) {
            return;
        }
        NativeAdBase2 normalAd = AppLockAdManager.getInstance().pollAd();
        if (normalAd != null) {
            showNormalAd3(normalAd);
        }

    }

    /**
     * Unlike moveTaskToBack, this finishes the activity, with the same fade-out transition.
     */
    public final void closeWithAnimation() {
        foreground = false;

        overridePendingTransition(0, AppResources3.AnimRes.fade_out_long);
        finish();
    }

    /**
     * Chooses the page from AppLockConfig.getLockPageUIType. It is called from onStart, the
     * change-unlock menu item, the fingerprint change-method callback and a successful disguise
     * slide. Values other than 801, 802 and 803 leave the page as it is. handleBeforeAdShow uses
     * fingerprintLockView and handleAdShow uses presentationPanel, so each show method must run
     * before its ad step.
     */
    private void updateLockState() {
        int mode = AppLockConfig.getInstance().getLockPageUIType();
        switch (mode) {
            case 801: // Disguise app
                performDisguiseApp(appLabel);
                break;
            case 802: // Fingerprint
                showFingerprintLock();
                handleBeforeAdShow();
                showThemesEntrance();
                // The change-unlock menu item is visible only on the fingerprint page (802) and
                // hidden on the pattern/PIN page (803).
                setChangeUnlockMenuVisible(802);
                break;
            case 803: // Pattern or PIN
                showLockView();
                handleAdShow();
                showThemesEntrance();

                setChangeUnlockMenuVisible(803);
                break;
        }
    }

    /**
     * Shows the fingerprint page in themeColor, with the title fully opaque because there is no
     * pager to fade it. It hides the pattern/PIN area and the ad container if they exist.
     */
    private void showFingerprintLock() {
        backgroundView.setBackgroundColor(themeColor);
        StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
        titleAppArea.setAlpha(1f);
        appNameText.setTextColor(getResources().getColor(AppResources3.ColorRes.white_primary));
        initFingerprintLock();
        fingerprintLockView.setVisibility(View.VISIBLE);
        fingerprintLockView.onShow2(true);

        // Once an earlier showing reached the second error, the count starts at 2, so the first
        // error in this showing goes straight to onChangeMethod.
        if (AppLockConfig.getInstance().fingerprintFirstTimeShown) {
            fingerprintAttempts = 2;
        }

        if (traditionUnlockArea != null) {
            traditionUnlockArea.setVisibility(View.GONE);
        }

        if (adContainerLayout != null) {
            adContainerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the fingerprint stub once and wires success to onUnlockSucceed and errors to the
     * attempt ladder.
     */
    private void initFingerprintLock() {
        if (fingerprintInflated) {
            return;
        }

        final ViewStub fingerprintViewStub = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_fingerprint_lock_view);
        if (fingerprintViewStub != null) {
            fingerprintViewStub.inflate();
            fingerprintLockView = (FingerprintLockAppView) findViewById(AppResources3.ViewIds.fingerprint_lock_view);

            fingerprintLockView.setFingerprintListener(new FingerprintLockAppView.FingerprintAppListener() {
                @Override
                public void onSuccess() {
                    onUnlockSucceed();
                }

                @Override
                public void onError() {
                    // Errors climb a ladder. The first shows "try again". The second records
                    // fingerprintFirstTimeShown and offers a method change. The third switches
                    // away automatically. Later errors do nothing more.
                    fingerprintAttempts++;
                    if (fingerprintAttempts == 1) {
                        fingerprintLockView.showTryAgain();
                    } else if (fingerprintAttempts == 2) {
                        AppLockConfig.getInstance().fingerprintFirstTimeShown = true;
                        fingerprintLockView.showChangeMethod();
                    } else if (fingerprintAttempts == 3) {
                        onChangeMethod();
                    }
                }

                @Override
                public void onChangeMethod() {
                    // Clearing fingerprintAllowed before updateLockState makes the rebuild pick a
                    // page with fingerprint disallowed, and the toast then explains the switch.
                    FingerprintLockAppView.hideFingerprint();
                    AppLockConfig.getInstance().fingerprintAllowed = false;
                    updateLockState();
                    Toast.makeText(AppContext.get(), AppResources3.StringRes.fingerprint_change_method_hint_text, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Set even when the stub was not found, so later calls never retry the inflation.
        fingerprintInflated = true;
    }

    /**
     * Reports the unlock to AppLockConfig and moves the task back. When the
     * relock-after-screen-off hint is pending and the relock type is 1, the report instead waits
     * for the hint dialog's OK. The pending flag is turned off as soon as it is seen, whatever the
     * relock type, so the hint appears at most once.
     */
    private void onUnlockSucceed() {
        Logger.info("LockLog.LockAppActivity", "LockAppActivity onUnlockSucceed()");

        boolean needTryHint = AppLockProvider.isNeedHintRelockAfterScreenOff();
        if (needTryHint) {
            AppLockProvider.disableNeedHintRelockAfterScreenOff();
            int type = AppLockProvider.getRelockType();
            if (type == 1) {
                // Hint user - For current application relock would be invoked
                // immediately after lock screen turned on.
                unlockHintDialog = new AlertDialog.Builder(this)
                        .setTitle(AppResources3.StringRes.dialog_hint_relock_after_screen_off_title)
                        .setMessage(AppResources3.StringRes.dialog_hint_relock_after_screen_off_content)
                        .setPositiveButton(AppResources3.StringRes.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing, then reporting and moving back, ends the showing the
                                // same way as the direct path below, only after the user has read
                                // the hint.
                                unlockHintDialog.dismiss();

                                // Unlock and close.
                                AppLockConfig.getInstance().onUnlockSuccess(packageName);
                                LockAppActivity.this.moveTaskToBack(true);
                            }
                        })
                        .create();
                DialogUtils.show(unlockHintDialog);
                return;
            }
        }

        // Set current application as unlocked.
        AppLockConfig.getInstance().onUnlockSuccess(packageName);
        LockAppActivity.this.moveTaskToBack(true);
    }

    /**
     * Logs a single input event whose InputResult is Right or Wrong.
     */
    private static void trackPasswordInput(boolean right) {
        if (right) {
            Analytics.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Right");
            return;
        }
        Analytics.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Wrong");
    }

    /**
     * Plays the shake on the panel when its pager is on page 0, and otherwise on both title areas.
     * It uses presentationPanel unchecked, so it is only reached from pattern/PIN listeners that
     * exist after initPresentationPanel.
     */
    private void shakeLock() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, AppResources3.AnimRes.left_right_shake);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the shake, whichever PIN indicator exists is cleared; the pattern
                    // views keep their own error state.
                    if (pinIndicatorView != null) {
                        pinIndicatorView.clearWithDelay();
                    }
                    if (themePinIndicator != null) {
                        themePinIndicator.scheduleClear();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
            presentationPanel.playAnimation(shakeAnimation);
            return;
        }
        titleAppArea.startAnimation(shakeAnimation);
        titleSelfArea.startAnimation(shakeAnimation);
    }

    // Takes an intruder photo once the wrong input count reaches the configured limit.
    private void countIntruder() {
        // Counts only while the feature is enabled. The equality test captures once per showing:
        // with a trigger count of 3, the third wrong entry shows the camera view and the fourth
        // does nothing.
        if (AppLockProvider.isIntruderSelfieEnabled()) {
            intruderSelfieCount++;
            if (intruderSelfieCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                snapSurfaceView.setIntrudePackageName(packageName);
                snapSurfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the pattern/PIN page. It builds the panel and hides fingerprint.
     * AppLockThemeUtil.checkAndResetTheme decides whether the default or custom theme set is
     * inflated; that set's views for lockMode are shown, and the other set is hidden if an earlier
     * showing inflated it. The theme is then applied and the title alpha matched to the pager.
     */
    private void showLockView() {
        initPresentationPanel();

        traditionUnlockArea.setVisibility(View.VISIBLE);
        if (fingerprintLockView != null) {
            fingerprintLockView.setVisibility(View.GONE);
        }

        boolean isDefaultThemeNeeded = AppLockThemeUtil.checkAndResetTheme();
        if (isDefaultThemeNeeded) {
            initDefaultThemeLock();

            switch (lockMode) {
                case 101: // Pattern
                    gesturePatternView.setVisibility(View.VISIBLE);
                    gesturePatternView.setPathHide(AppLockProvider.isUnlockLineHidden());
                    normalPinKeyboard.setVisibility(View.GONE);
                    pinIndicatorView.setVisibility(View.GONE);
                    break;
                case 102: // PIN
                    gesturePatternView.setVisibility(View.GONE);
                    normalPinKeyboard.setVisibility(View.VISIBLE);
                    pinIndicatorView.setVisibility(View.VISIBLE);
                    // Starting the indicator cleared means a PIN half-typed in an earlier showing
                    // is not kept.
                    pinIndicatorView.clearWithDelay();
                    break;
            }

            // The other set is hidden only when all three of its views exist, which is the case
            // once it has been inflated.
            if (themeGesturePattern != null && themePinKeyboard != null && themePinIndicator != null) {
                themeGesturePattern.setVisibility(View.GONE);
                themePinKeyboard.setVisibility(View.GONE);
                themePinIndicator.setVisibility(View.GONE);
            }
        } else {
            initCustomThemeLock();

            switch (lockMode) {
                case 101: // Pattern
                    themeGesturePattern.setVisibility(View.VISIBLE);
                    themeGesturePattern.setPathHide(AppLockProvider.isUnlockLineHidden());
                    themePinKeyboard.setVisibility(View.GONE);
                    themePinIndicator.setVisibility(View.GONE);
                    break;
                case 102: // PIN
                    themeGesturePattern.setVisibility(View.GONE);
                    themePinKeyboard.setVisibility(View.VISIBLE);
                    themePinIndicator.setVisibility(View.VISIBLE);
                    themePinIndicator.scheduleClear();
                    break;
            }

            // Same rule in reverse: the default views are hidden only after initDefaultThemeLock
            // has created them.
            if (gesturePatternView != null && normalPinKeyboard != null && pinIndicatorView != null) {
                gesturePatternView.setVisibility(View.GONE);
                normalPinKeyboard.setVisibility(View.GONE);
                pinIndicatorView.setVisibility(View.GONE);
            }

        }

        if (isDefaultThemeNeeded) {
            applyDefaultTheme();
        } else {
            applyCustomTheme();
        }

        // The panel shows the locked app's icon and label on every showing, because packageName
        // can differ between showings.
        presentationPanel.setAppInfo(AppIconLoader.getAppIcon(packageName), appLabel);

        // Accelerated handling for first page.
        if (presentationPanel.getAdsPagerCurrentItem() == 0) {
            // Matches the pager listener's rule for the current page, so the title is correct
            // before any scroll event arrives.
            titleAppArea.setAlpha(0f);
        } else {
            titleAppArea.setAlpha(1f);
        }
    }

    /**
     * Looks up the camera, title and pattern/PIN container views and inflates the panel stub, all
     * at most once per instance.
     */
    private void initPresentationPanel() {
        if (panelInflated) {
            return;
        }

        snapSurfaceView = (SnapSurfaceView) findViewById(AppResources3.ViewIds.camera_surface);
        // Both outcomes hide the camera view again, so a later trigger can make it visible anew.
        snapSurfaceView.setOnPhotoTakenListener(new SnapSurfaceView.PhotoTakenListener() {
            @Override
            public void onPhotoTaken() {
                snapSurfaceView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCaptureFailed() {
                snapSurfaceView.setVisibility(View.INVISIBLE);
            }
        });

        titleSelfArea = (ViewGroup) findViewById(AppResources3.ViewIds.title_self_area);
        watermarkIcon = (AppCompatImageView) findViewById(AppResources3.ViewIds.app_icon_watermark);
        traditionUnlockArea = findViewById(AppResources3.ViewIds.tradition_unlock_area);

        final ViewStub panelViewStub = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_lock_panel_area);
        if (panelViewStub != null) {
            panelViewStub.inflate();
            presentationPanel = (PresentationPanelArea) findViewById(AppResources3.ViewIds.lock_panel_area);
            // Prevents the panel from taking focus.
            presentationPanel.setFocusable(false);
            // On page 0 the top title is hidden. Scrolling from page 0 fades it in by the offset,
            // so halfway to page 1 gives alpha 0.5, and any later page keeps it opaque.
            presentationPanel.init(LockAppActivity.this, new PresentationPanelArea.PageChangeListener() {
                @Override
                public void onPageSelected2(int position) {
                    if (position == 0) {
                        titleAppArea.setAlpha(0f);
                    } else {
                        titleAppArea.setAlpha(1f);
                    }
                }

                @Override
                public void onPageScrolled2(int position, float positionOffset) {
                    if (position == 0) {
                        titleAppArea.setAlpha(positionOffset);
                    } else {
                        titleAppArea.setAlpha(1f);
                    }
                }
            });
            presentationPanel.setAdsReady();
        }

        panelInflated = true;
    }

    /**
     * Inflates the default-theme stub once and wires pattern, keyboard and PIN indicator to the
     * stored secrets.
     */
    private void initDefaultThemeLock() {
        if (defaultThemeInflated) {
            return;
        }

        final ViewStub defaultThemeLockStub = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_default_theme_lock_area);
        if (defaultThemeLockStub != null) {
            defaultThemeLockStub.inflate();

            gesturePatternView = (LockPatternView) findViewById(AppResources3.ViewIds.gesture_unlock_pattern_view);
            pinIndicatorView = (PINIndicatorView) findViewById(AppResources3.ViewIds.pin_indicator_normal_view);
            normalPinKeyboard = (PINKeyboardView) findViewById(AppResources3.ViewIds.pin_keyboard_normal_view);
            // The pattern line is white at alpha 0xB3 out of 0xFF, about 70 percent opaque.
            gesturePatternView.setLineColor(Color.argb(0xB3, 0xFF, 0xFF, 0xFF));
            gesturePatternView.setGestureFinishListener(new LockPatternView.OnPatternListener() {

                @Override
                public void onPatternDetected(final int count, final String pattern) {
                    // The pattern string is compared with the stored gesture. A match flashes
                    // state 2 and unlocks 200 ms later. A miss flashes state 3, shakes, counts
                    // toward the intruder photo and logs.
                    if (pattern.equals(AppLockProvider.getUnlockGesture())) {
                        // Right.
                        gesturePatternView.flashDrawCode(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockAppActivity.this.onUnlockSucceed();
                            }
                        }, 200);
                        trackPasswordInput(true);
                    } else {
                        // Wrong.
                        gesturePatternView.flashDrawCode(3);
                        shakeLock();
                        countIntruder();
                        trackPasswordInput(false);
                    }
                }
            });

            normalPinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
                @Override
                public void onKeyboardClick(int key) {
                    // Forward to PIN indicator.
                    if (key >= 0) {
                        pinIndicatorView.addDigit(key);
                    } else {
                        pinIndicatorView.removeDigit();
                    }
                }
            });

            pinIndicatorView.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
                @Override
                public void onPINFinished(String pin) {
                    // The indicator reports a finished PIN, which is compared with the stored PIN;
                    // right and wrong follow the same steps as the pattern listener.
                    if (pin.equals(AppLockProvider.getUnlockPin())) {
                        // Right.
                        pinIndicatorView.setIndicatorState(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockAppActivity.this.onUnlockSucceed();
                                // Cleared after unlocking so the indicator is empty if the page is
                                // shown again.
                                pinIndicatorView.clearWithDelay();
                            }
                        }, 200);
                        trackPasswordInput(true);
                    } else {
                        // Wrong.
                        pinIndicatorView.setIndicatorState(3);
                        shakeLock();
                        countIntruder();
                        trackPasswordInput(false);
                    }
                }
            });

        }

        defaultThemeInflated = true;
    }

    /**
     * Custom-theme version of initDefaultThemeLock. It inflates its own stub once, wires the same
     * checks and applies the current theme to the views for lockMode.
     */
    private void initCustomThemeLock() {
        if (customThemeInflated) {
            return;
        }

        final ViewStub customThemeLockStub = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_custom_theme_lock_area);
        if (customThemeLockStub != null) {
            customThemeLockStub.inflate();

            themeGesturePattern = (LockPatternThemeView) findViewById(AppResources3.ViewIds.gesture_unlock_pattern_custom_view);
            themePinIndicator = (PINIndicatorThemeView) findViewById(AppResources3.ViewIds.pin_indicator_theme_custom_view);
            themePinKeyboard = (PINKeyboardThemeView) findViewById(AppResources3.ViewIds.pin_keyboard_theme_custom_view);
            themeGesturePattern.setGestureFinishListener(new LockPatternThemeView.GestureFinishListener() {
                @Override
                public void onPatternDetected(String pattern) {
                    if (pattern.equals(AppLockProvider.getUnlockGesture())) {
                        // Right.
                        themeGesturePattern.flashDrawCode(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockAppActivity.this.onUnlockSucceed();
                            }
                        }, 200);
                        trackPasswordInput(true);
                    } else {
                        // Wrong.
                        themeGesturePattern.flashDrawCode(3);
                        shakeLock();
                        countIntruder();
                        trackPasswordInput(false);
                    }
                }
            });

            themePinKeyboard.setOnKeyboardClickListener(new PINKeyboardThemeView.OnKeyboardClickListener() {
                @Override
                public void onKeyClick(int key) {
                    // Forward to PIN indicator.
                    if (key >= 0) {
                        themePinIndicator.addDigit(key);
                    } else {
                        themePinIndicator.removeDigit();
                    }
                }
            });

            themePinIndicator.setOnPINFinishedListener(new PINIndicatorThemeView.OnPINFinishedListener() {
                @Override
                public void onPINFinished(String pin) {
                    if (pin.equals(AppLockProvider.getUnlockPin())) {
                        // Right.
                        themePinIndicator.setIndicatorState(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockAppActivity.this.onUnlockSucceed();
                                themePinIndicator.scheduleClear();
                            }
                        }, 200);
                        trackPasswordInput(true);
                    } else {
                        // Wrong.
                        themePinIndicator.setIndicatorState(3);
                        shakeLock();
                        // A wrong custom PIN is cleared 200 ms later here and also by the shake's
                        // end listener.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                themePinIndicator.scheduleClear();
                            }
                        }, 200);
                        countIntruder();
                        trackPasswordInput(false);
                    }
                }
            });

            // Only the views for the lock mode current at inflation are themed, and since this
            // method runs once per instance, the theme is applied to them only once.
            switch (lockMode) {
                case 101: // Pattern
                    themeGesturePattern.setThemeResources(AppLockThemeManager.getInstance().theme);
                    break;
                case 102: // PIN
                    themePinIndicator.setThemeResources(AppLockThemeManager.getInstance().theme);
                    themePinKeyboard.applyTheme(AppLockThemeManager.getInstance().theme);
                    break;
            }

        }

        customThemeInflated = true;
    }

    /**
     * Default look: themeColor background and status bar, launcher watermark, the vector settings
     * icon and white title and panel names.
     */
    private void applyDefaultTheme() {
        backgroundView.setBackgroundColor(themeColor);
        StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
        watermarkIcon.setImageResource(AppResources3.DrawableIds.ic_launcher);
        settingsButton.setImageDrawable(VectorDrawableCompat.create(getResources(), AppResources3.DrawableRes.svg_settings_button, null));
        appNameText.setTextColor(getResources().getColor(AppResources3.ColorRes.white_primary));
        presentationPanel.setAppNameColor(getResources().getColor(AppResources3.ColorRes.white_primary));
    }

    /**
     * Custom look: every colour and drawable comes from the theme currently held by
     * AppLockThemeManager, read fresh on each call, while the status bar still uses themeColor.
     */
    private void applyCustomTheme() {
        AppLockTheme theme = AppLockThemeManager.getInstance().theme;
        backgroundView.setBackgroundDrawable(theme.getBackgroundPortrait());
        StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
        watermarkIcon.setImageDrawable(theme.getWatermark());
        settingsButton.setImageDrawable(theme.getLockSettingIcon());
        appNameText.setTextColor(theme.getLockedAppNameTopColor());
        presentationPanel.setAppNameColor(theme.getLockedAppNameMiddleColor());

        Analytics.logEvent("AppLock_ThemesPageUnlock_OnOtherApps_Viewed", "Themesinusing", AppLockThemeUtil.getThemeNameFromPackage(theme
                .themePackageName));

        // One specific theme package logs an extra view event in addition to the generic
        // themed-page event above.
        if (theme.themePackageName.equals("com.oneapp.max.applock.theme.emoji")) {
            Analytics.logEvent("AppLock_PageUnlock_EmojiTheme_Viewed");
        }
    }

    /**
     * The parameter is a page UI type from updateLockState and shadows the lockMode field; only
     * 802 shows the item.
     */
    private void setChangeUnlockMenuVisible(int lockMode) {
        if (lockMode == 802) {
            changeUnlockMethodItem.setVisible(true);
        } else {
            changeUnlockMethodItem.setVisible(false);
        }
    }

    private static void showThemesEntrance() {
        // Returns early when the config entry Application/Modules/AppLockThemes/IfShowEntrance is
        // false.
        boolean isNeedShowThemesEntrance = ConfigManager.getBooleanByPath(true,
                new String[]{"Application", "Modules", "AppLockThemes", "IfShowEntrance"});
        if (!isNeedShowThemesEntrance) {
            return;
        }

        AppLockThemeUtil.getThemeChangeState();
    }

    /**
     * Ad step for the fingerprint page. A browser package gets its ad and content cleared and the
     * gift box hidden. Otherwise AppLockAdManager refreshes its flags and, when native ads are
     * allowed, the fingerprint view shows an express ad.
     */
    private void handleBeforeAdShow() {
        // Do sensitive applications detection.
        if (AppLockAdManager.getInstance().isBrowserPackage(packageName)) {
            Logger.info("LockLog.LockAppActivity", "LockAppActivity handlePresentationAreaShow() This is a sensitive app, clear ad and content!");
            clearAdAndContent();
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "SensitiveApp");

            if (giftBoxIcon != null) {
                giftBoxIcon.setVisibility(View.GONE);
            }
            return;
        }

        AppLockAdManager.getInstance().updateShowAdFlag();
        if (AppLockAdManager.getInstance().shouldShowNativeAd) {
            AppLockAdManager.getInstance();
            fingerprintLockView.showExpressAd2();
        }
    }

    private void handleAdShow() {
        // Relock type
        if (AppLockConfig.getInstance().consumePendingFlag()) {
            showRelockTypeHint(packageName);
        }

        // Do sensitive applications detection.
        if (AppLockAdManager.getInstance().isBrowserPackage(packageName)) {
            Logger.info("LockLog.LockAppActivity", "LockAppActivity handlePresentationAreaShow() This is a sensitive app, clear ad and content!");
            clearAdAndContent();
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "SensitiveApp");

            if (giftBoxIcon != null) {
                giftBoxIcon.setVisibility(View.GONE);
            }
            return;
        }

        // Ad step for the pattern/PIN page, run after showLockView has built presentationPanel.
        AppLockAdManager.getInstance().handleTradPageShow();
        if (AppLockAdManager.getInstance().shouldShowTradAd) {
            AppLockAdManager.getInstance();
            AppLockAdManager.getInstance();
            // Tablet widths use the panel's express ad. Other widths poll a native ad and fall
            // back to recommended content only when the pool is empty and the panel has no express
            // card.
            if (AppLockAdManager.isTabletWidth()) {
                presentationPanel.adapter.showExpressAd();
            } else {
                NativeAdBase2 normalAd = AppLockAdManager.getInstance().pollAd();
                Logger.info("LockLog.LockAppActivity", "LockAppActivity handlePresentationAreaShow() normalAd = " + normalAd);
                if (normalAd != null) {
                    showNormalAd3(normalAd);
                    adShown = true;
                } else {
                    if (!presentationPanel.adapter.hasExpressCard()) {
                        showRecommendContent3();
                        adShown = true;
                    }
                }
            }
        } else {
            // When trad ads are off, content is shown, adShown is set and the reason is logged.
            showRecommendContent3();
            adShown = true;
            Analytics.logEvent("AppLockViewDontDisplayAd", "Reason", "IAPOrPromoteOrNoInternet");
        }
    }

    private void showNormalAd3(NativeAdBase2 normalAd) {
        Logger.info("LockLog.LockAppActivity", "LockAppActivity showNormalAd()");
        if (presentationPanel != null) {
            presentationPanel.showAd(normalAd);
        }
    }

    private static void showRecommendContent3() {
        // Only logs; its callers still set adShown after calling it.
        Logger.info("LockLog.LockAppActivity", "LockAppActivity showRecommendContent()");
    }

    /**
     * Uses the delayed clear variants on whichever of the panel and fingerprint view exist, unlike
     * the immediate clears in onDestroy.
     */
    private void clearAdAndContent() {
        if (presentationPanel != null) {
            presentationPanel.adapter.clearAdAndContentDelay();
        }

        if (fingerprintLockView != null) {
            fingerprintLockView.clearAdsDelayed();
        }
    }

    /**
     * Covers the page with the disguise view. The overlay and view are inflated once, and every
     * call shows the cover with the label, darkens the status bar and logs. A successful slide
     * hides the cover, restores themeColor and reruns updateLockState.
     */
    private void performDisguiseApp(String appLabel) {
        Logger.info("LockLog.LockAppActivity", "LockAppActivity performDisguiseApp() appLabel = " + appLabel);

        ViewStub disguiseViewStub = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_disguise_top_layer);
        if (disguiseViewStub != null) {
            disguiseViewStub.inflate();
            disguiseTopLayer = (FrameLayout) findViewById(AppResources3.ViewIds.disguise_top_layer_view_group);
            disguiseAppView = (DisguiseAppView) View.inflate(LockAppActivity.this, AppResources3.LayoutRes.layout_disguise_app_view, null);
            disguiseAppView.setSlideSuccessfullyListener(new SlideBarView.SlideBarListener() {
                @Override
                public void onSlideStart() {

                }

                @Override
                public void onSlideSucceeded() {
                    disguiseTopLayer.setVisibility(View.GONE);
                    StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                    updateLockState();
                    Analytics.logEvent("DisguiseLock_PageCover_Unlock_Success");
                }

                @Override
                public void onSlideFailed() {
                }
            });
            disguiseTopLayer.addView(disguiseAppView);
        }

        // Called on every showing, so a cover reused from an earlier showing displays the current
        // label.
        disguiseAppView.show(appLabel);

        disguiseTopLayer.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor3(LockAppActivity.this, getResources().getColor(AppResources3.ColorRes.black_100_transparent));
        Analytics.logEvent("DisguiseLock_PageCoverOnOtherApps_Viewed", "AppName", appLabel);
    }

    /**
     * Offers to switch relocking to screen-off for this package. The preference flag is written
     * before the dialog appears, so it is recorded even if the user declines or leaves.
     */
    private void showRelockTypeHint(final String appPackage) {
        Logger.info("LockLog.LockAppActivity", "LockAppActivity performHintChangeReLockType() packageName = " + appPackage);

        prefs.putBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", true);

        // Hint user - For current application relock would be invoked
        // immediately after lock screen turned on.
        changeRelockDialog = new AlertDialog.Builder(this)
                .setMessage(AppResources3.StringRes.dialog_hint_change_relock_type_to_screen_off_content)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeRelockDialog.dismiss();

                        // After identity is confirmed, this sets relock type 1, notifies
                        // AppLockConfig's callback for the package, moves the page back and shows
                        // a toast.
                        final Runnable unlockAction = new Runnable() {
                            @Override
                            public void run() {
                                AppLockProvider.setRelockType(1);
                                AppLockConfig.getInstance().callback.onRelock(appPackage);
                                moveTaskToBack(true);
                                ToastUtil.showToast(AppContext.get().getString(AppResources3.StringRes.app_lock_relock_after_screen_off_toast_hint_content));
                            }
                        };
                        // Identify UI
                        final ViewStub identifyVS = (ViewStub) findViewById(AppResources3.ViewIds.view_stub_identify_top_layer);
                        // Same lazy inflation as the menu's identify entries; the overlay is
                        // shared, and the latest listener wins.
                        if (identifyVS != null) {
                            identifyVS.inflate();
                            identifyTopLayer = (FrameLayout) findViewById(AppResources3.ViewIds.identify_top_layer_view_group);
                            identifyView = (IdentifyView) View.inflate(LockAppActivity.this, AppResources3.LayoutRes.layout_identify_view, null);
                            identifyTopLayer.addView(identifyView);
                        }

                        identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
                            @Override
                            public void onSuccess() {
                                identifyTopLayer.setVisibility(View.GONE);
                                StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                                if (unlockAction != null) {
                                    unlockAction.run();
                                }
                            }

                            @Override
                            public void onBack() {
                                identifyTopLayer.setVisibility(View.GONE);
                                StatusBarUtil.setStatusBarColor3(LockAppActivity.this, themeColor);
                            }
                        });

                        identifyView.refreshMode();
                        identifyTopLayer.setVisibility(View.VISIBLE);
                        StatusBarUtil.setStatusBarColor3(LockAppActivity.this,
                                getResources().getColor(AppResources3.ColorRes.app_lock_dark_blue_background));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeRelockDialog.dismiss();
                    }
                })
                .create();
        DialogUtils.show(changeRelockDialog);
    }

}
