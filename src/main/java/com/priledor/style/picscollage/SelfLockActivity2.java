/*
 * Shows the screen that guards the app's own pages. The user unlocks with either a drawn pattern
 * or a PIN, chosen by the stored lock style (101 or 102), and the input is compared against the
 * stored gesture or PIN. A match sets RESULT_OK, finishes, and opens the guide screen when a new
 * intruder photo exists. A miss flashes the error state, shakes the title texts and counts toward
 * the intruder-photo trigger. The flags lockEnabled and needsUnlock choose between a cover view
 * and the pattern/PIN views. updateViews applies that choice to the layout and dismissDialog
 * applies it to the overflow menu, and both run again on start and on each new intent. The
 * overflow menu offers password recovery by Google account or security questions, hiding the
 * pattern line, and leaving the cover view.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.app.AlertDialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.feature.applock.lockscreen.SnapSurfaceView;
import com.tormerio.feature.applock.view.LockPatternBlueStyleView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;

import java.lang.ref.WeakReference;

public class SelfLockActivity2 extends BaseAppLockActivity {

    /**
     * Reset in onStart; because the trigger test uses equality, the photo fires at most once per
     * visible session.
     */
    int intrudeCount = 0; // 防盗拍照计数

    /**
     * When this and needsUnlock are both true, the cover view replaces the pattern/PIN input and
     * the menu shows forget and change-method items.
     */
    boolean lockEnabled;

    /**
     * Cleared by the change-unlock-method menu item to switch from the cover view to pattern/PIN;
     * set back to true in onStop when lockEnabled.
     */
    boolean needsUnlock = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE");

        setContentView(R.layout.activity_white_lock_self);

        Toolbar mToolbar = findViewById(R.id.self_lock_toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar title is replaced only when the extra is non-empty; otherwise the default
        // title stays.
        if (!TextUtils.isEmpty(title)) {
            ActionBar actionBar = getDelegate().getSupportActionBar();
            assert actionBar != null;
            actionBar.setTitle(title);
        }

        // Read once at creation; 101 selects the pattern layout and 102 the PIN layout in
        // updateViews.
        lockMode = AppLockProvider.getLockStyle();
        pinIndicator = findViewById(R.id.pin_indicator_normal_view);
        pinKeyboard = findViewById(R.id.pin_keyboard_normal_view);
        patternView = findViewById(R.id.gesture_unlock_pattern_view);
        pinCodeLayout = findViewById(R.id.pin_code_layout);

        patternView.setGestureFinishListener(new LockPatternBlueStyleView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(int patternSize, String patternCode) {
                // Patterns of fewer than 4 dots are rejected without comparing them to the stored
                // gesture.
                if (patternSize >= 4) {
                    if (patternCode.equals(AppLockProvider.getUnlockGesture())) {
                        // 2 is used for a match and 3 for a miss, the same codes the PIN indicator
                        // receives.
                        patternView.flashDrawCode(2);
                        setResult(RESULT_OK);
                        overridePendingTransition(0, R.anim.fade_out_long);
                        finish();
                        // Runs after finish() because the activity is only marked finishing, so it
                        // can still start the guide screen.
                        if (AppLockProvider.hasNewIntruderPhoto()) {
                            startActivity(new Intent(SelfLockActivity2.this, AppLockGuideActivity.class));
                        }
                    } else {
                        patternView.flashDrawCode(3);
                        // The animation is loaded once and kept in a field shared by all three
                        // input listeners; its end listener clears the PIN indicator whichever
                        // input failed.
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity2.this, R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    pinIndicator.clearWithDelay();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        // The shake plays only while the title texts are shown, that is, when the
                        // cover view is not in front.
                        if (!lockEnabled || !needsUnlock) {
                            titleText.startAnimation(shakeAnimation);
                            subtitleText.startAnimation(shakeAnimation);
                        }

                        // 防盗拍照
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            // Example with a trigger count of 3: the third miss shows the camera
                            // surface, and the fourth and later misses do not.
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                // The surface is tagged with this app's package and made visible;
                                // the listener set near the end of onCreate hides it after a
                                // capture or a failure.
                                cameraSurface.setIntrudePackageName(getPackageName());
                                cameraSurface.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    patternView.flashDrawCode(3);
                    // A pattern with no dots gets the error flash only: no shake and no intruder
                    // count.
                    if (patternSize > 0) {
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity2.this, R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    pinIndicator.clearWithDelay();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        if (!lockEnabled || !needsUnlock) {
                            titleText.startAnimation(shakeAnimation);
                            subtitleText.startAnimation(shakeAnimation);
                        }

                        // 防盗拍照
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intrudeCount++;
                            if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(getPackageName());
                                cameraSurface.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyboardClick(int keyNumber) {
                // Non-negative values are digits; a negative value deletes the last digit.
                if (keyNumber >= 0) {
                    pinIndicator.addDigit(keyNumber);
                } else {
                    pinIndicator.removeDigit();
                }
            }
        });

        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String code) {
                // The full entered PIN is compared as a string against the stored PIN.
                if (code.equals(AppLockProvider.getUnlockPin())) {
                    pinIndicator.setIndicatorState(2);
                    setResult(RESULT_OK);
                    overridePendingTransition(0, R.anim.fade_out_long);
                    finish();
                    if (AppLockProvider.hasNewIntruderPhoto()) {
                        startActivity(new Intent(SelfLockActivity2.this, AppLockGuideActivity.class));
                    }
                    // Clears the digits after a successful unlock so none are left in the
                    // indicator.
                    pinIndicator.clearWithDelay();
                } else {
                    pinIndicator.setIndicatorState(3);
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity2.this, R.anim.left_right_shake);
                        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                pinIndicator.clearWithDelay();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    if (!lockEnabled || !needsUnlock) {
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);
                    }

                    // 防盗拍照
                    if (AppLockProvider.isIntruderSelfieEnabled()) {
                        intrudeCount++;
                        if (intrudeCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                            cameraSurface.setIntrudePackageName(getPackageName());
                            cameraSurface.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        titleText = findViewById(R.id.self_lock_title_text);
        subtitleText = findViewById(R.id.self_lock_subtitle_text);

        // Read once: 1 means Google account recovery and 3 means security questions; it drives
        // both the menu item and showForgetPasswordDialog.
        resetMethod = AppLockProvider.getForgetPasswordVerifyType();
        overflowMenu = new PopupMenu(this, findViewById(R.id.right_upper_corner));
        menu = overflowMenu.getMenu();
        overflowMenu.getMenuInflater().inflate(R.menu.menu_self_lock, menu);
        overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.self_lock_action_forget) {
                    showForgetPasswordDialog();
                } else if (id == R.id.self_lock_action_hide) {
                    // The persisted flag is flipped first, then read back so the view and the item
                    // title follow the new value; the title names the action the next tap will
                    // take.
                    AppLockProvider.setUnlockLineHidden(!AppLockProvider.isUnlockLineHidden());
                    patternView.setPathHide(AppLockProvider.isUnlockLineHidden());
                    if (AppLockProvider.isUnlockLineHidden()) {
                        item.setTitle(getString(R.string.app_lock_visible_patterns));
                    } else {
                        item.setTitle(getString(R.string.app_lock_invisible_patterns));
                    }
                } else if (id == R.id.self_lock_change_unlock_method) {
                    // Switching away from the cover view needs both the layout and the menu
                    // recomputed for the new state.
                    needsUnlock = false;
                    updateViews();
                    dismissDialog();
                }
                return false;
            }
        });

        settingsButton = findViewById(R.id.right_upper_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenu.show();
            }
        });

        // Sets the overflow items' initial visibility; it must run after menu and settingsButton
        // are assigned above.
        dismissDialog();

        launchedFromOutside = getIntent().getBooleanExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", false);
        popForgetHint = getIntent().getBooleanExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", false);
        // When opened with the hint extra the recovery flow starts at once, and declining it in
        // the Google-account dialog finishes this screen.
        if (popForgetHint) {
            showForgetPasswordDialog();
        }

        // 防盗拍照
        cameraSurface = findViewById(R.id.camera_surface);
        assert cameraSurface != null;
        // Either outcome hides the surface again, so a failed capture does not leave the camera
        // view on screen.
        cameraSurface.setOnPhotoTakenListener(new SnapSurfaceView.PhotoTakenListener() {
            @Override
            public void onPhotoTaken() {
                cameraSurface.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCaptureFailed() {
                cameraSurface.setVisibility(View.INVISIBLE);
            }
        });
    }

    private FingerprintLockSelfView coverView;
    private ViewGroup pinCodeLayout;
    private int lockMode;
    private PINKeyboardView pinKeyboard;
    LockPatternBlueStyleView patternView;

    private PopupMenu overflowMenu;
    private Menu menu;
    private int resetMethod;
    PINIndicatorView pinIndicator;
    TextView titleText;
    TextView subtitleText;
    private View settingsButton;
    private boolean launchedFromOutside;
    private boolean popForgetHint;

    // 防盗拍照
    SnapSurfaceView cameraSurface;

    Animation shakeAnimation;

    /**
     * Holds the activity weakly so a pending account callback does not keep a destroyed activity
     * alive; if it is gone, the result is ignored.
     */
    static final class ResetCallbackHolder {

        final AccountManagerCallback resetCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                boolean resetSuccess = false;
                String errorMsg = "";
                try {
                    // getResult throws when the confirmation is cancelled or fails; the exception
                    // text is kept to classify the error below.
                    Bundle bundle = result.getResult();
                    resetSuccess = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.toString();
                }
                final SelfLockActivity2 activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (resetSuccess) {
                    activity.requestPassword(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Only failures whose message contains "no network" show a dialog; other
                    // failures and a plain refusal show nothing.
                    if (errorMsg.contains("no network")) {
                        activity.showErrorDialog(activity.getString(R.string.forget_password_exception_network_error_title),
                                activity.getString(R.string.forget_password_exception_network_error_content),
                                activity.getString(R.string.ok));
                    }
                }
            }
        };
        WeakReference<SelfLockActivity2> activityRef;

        ResetCallbackHolder(SelfLockActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 防盗拍照
        intrudeCount = 0;
        if (lockEnabled && needsUnlock) {
            coverView.onShow3();
        }
        // Views and menu are refreshed on each start because onStop may have reset needsUnlock and
        // brought the cover view back.
        updateViews();
        dismissDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen brings back the cover requirement and clears the failure count when
        // the lock is enabled.
        if (lockEnabled) {
            FingerprintLockSelfView.onHide3();
            failureCount = 0;
            needsUnlock = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSurface != null) {
            // Frees the camera held by the intruder-photo surface.
            cameraSurface.releaseCamera();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one, then reapplies
        // layout and menu.
        setIntent(intent);
        updateViews();
        dismissDialog();
    }

    /**
     * The empty body means this persistable-bundle variant saves nothing and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED and finishes; the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            overridePendingTransition(0, R.anim.fade_out_long);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button cancels the same way as Back.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                overridePendingTransition(0, R.anim.fade_out_long);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the overflow menu items for the current state instead of dismissing any dialog. In
     * cover mode forget and change-method are shown; otherwise change-method is hidden, the hide
     * item depends on lockMode and the forget item on resetMethod.
     */
    private void dismissDialog() {
        MenuItem hideOption = menu.findItem(R.id.self_lock_action_hide);
        MenuItem forgetOption = menu.findItem(R.id.self_lock_action_forget);
        MenuItem changeUnlockMethod = menu.findItem(R.id.self_lock_change_unlock_method);
        if (lockEnabled && needsUnlock) {
            forgetOption.setVisible(true);
            changeUnlockMethod.setVisible(true);
            hideOption.setVisible(false);
        } else {
            changeUnlockMethod.setVisible(false);
            // 102: PIN code unlock
            if (lockMode != 102) {
                hideOption.setVisible(true);
                if (AppLockProvider.isUnlockLineHidden()) {
                    hideOption.setTitle(getString(R.string.app_lock_visible_patterns));
                } else {
                    hideOption.setTitle(getString(R.string.app_lock_invisible_patterns));
                }
            } else {
                hideOption.setVisible(false);
            }
            // 1: Google account, 3: security questions
            switch (resetMethod) {
                case 1:
                    forgetOption.setVisible(true);
                    break;

                // For type 3, the forget item is shown only when the entrance is enabled.
                case 3:
                    forgetOption.setVisible(SecurityQuestionUtils.isEntranceEnabled());
                    break;
                default:
                    forgetOption.setVisible(false);
                    break;
            }
            // Example: PIN mode (102) with resetMethod 0 hides both items, so the settings button
            // is removed; in cover mode its visibility is left as it was.
            if (!forgetOption.isVisible() && !hideOption.isVisible()) {
                settingsButton.setVisibility(View.GONE);
            } else {
                settingsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateViews() {
        // Cover mode hides every input and both title texts so only the cover view is visible.
        if (lockEnabled && needsUnlock) {
            coverView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            pinCodeLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        } else {
            // The cover view is hidden only when the lock is enabled; otherwise its visibility is
            // left unchanged.
            if (lockEnabled) {
                coverView.setVisibility(View.GONE);
            }
            // All inputs are shown first, then the lock mode hides the unused one with INVISIBLE,
            // which keeps its layout space; another mode value leaves both visible with the titles
            // unchanged.
            patternView.setVisibility(View.VISIBLE);
            pinCodeLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            // 101: gesture pattern, 102: PIN code
            switch (lockMode) {
                case 101:
                    patternView.setVisibility(View.VISIBLE);
                    // This only turns hiding on; turning it off is done by the menu toggle.
                    if (AppLockProvider.isUnlockLineHidden()) {
                        patternView.setPathHide(true);
                    }
                    pinKeyboard.setVisibility(View.INVISIBLE);
                    pinIndicator.setVisibility(View.INVISIBLE);
                    titleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_title_text));
                    subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_subtitle_text));
                    break;

                case 102:
                    patternView.setVisibility(View.INVISIBLE);
                    pinKeyboard.setVisibility(View.VISIBLE);
                    pinIndicator.setVisibility(View.VISIBLE);
                    // Clears any digits left from a previous attempt.
                    pinIndicator.clearWithDelay();
                    titleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_title_text));
                    subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_subtitle_text));
                    break;

                default:
                    break;
            }
        }
    }

    int failureCount;

    private void showForgetPasswordDialog() {
        // Logged before the branch, so the click is counted even when recovery cannot proceed.
        EventTracker.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "In");
        switch (resetMethod) {
            case 1:
                final Account account = GoogleAccountHelper.getAccount();
                if (account == null) {
                    showErrorDialog(getString(R.string.forget_password_exception_no_google_account_title),
                            getString(R.string.forget_password_exception_no_google_account_content),
                            getString(R.string.ok));
                } else {
                    // When security questions are enabled and configured, the combined recovery
                    // screen opens instead of the confirmation dialog.
                    if (SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured()) {
                        AppContext.get().startActivity(new Intent(AppContext.get(), FindPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        DialogUtils.show(new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.forget_password_have_google_account_dialog_title))
                                .setMessage(getString(R.string.forget_password_have_google_account_dialog_content))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Set before confirmCredentials is called.
                                            AppLockProvider.setOnceIgnoreAppPackageName("com.google.android.gms");
                                            // Passing the activity lets AccountManager start the
                                            // confirmation UI itself, and a null handler runs the
                                            // callback on the main thread.
                                            AccountManager.get(SelfLockActivity2.this).confirmCredentials(account, new Bundle(), SelfLockActivity2.this, new ResetCallbackHolder(SelfLockActivity2.this).resetCallback, null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.forget_password_have_google_account_dialog_negative_button_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (popForgetHint) {
                                            finish();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (popForgetHint) {
                                                finish();
                                            }
                                        }
                                        // Returning false lets Back still dismiss the dialog after
                                        // the optional finish.
                                        return false;
                                    }
                                }).create());
                    }
                }
                break;

            case 3:
                // If the entrance is off or no questions are configured, this branch does nothing.
                if (SecurityQuestionUtils.isEntranceEnabled() && AppLockProvider.isSecurityQuestionConfigured()) {
                    if (GoogleAccountHelper.getAccount() == null) {
                        // Started from the application context, so NEW_TASK is needed; which
                        // screen opens depends on whether a Google account exists.
                        AppContext.get().startActivity(new Intent(AppContext.get(), FindBySecurityQuestionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        AppContext.get().startActivity(new Intent(AppContext.get(), FindPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;

            default:
                // Any other reset method shows the unknown-error dialog.
                showErrorDialog(getString(R.string.forget_password_exception_unknown_error_title),
                        getString(R.string.forget_password_exception_unknown_error_content),
                        getResources().getString(R.string.ok));
                break;
        }
    }

    private void showErrorDialog(String title, String content, String text) {
        // Builds a one-button error dialog: the positive button only dismisses it, and the
        // negative button has no label.
        DialogUtils.show(new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create());
    }
}
