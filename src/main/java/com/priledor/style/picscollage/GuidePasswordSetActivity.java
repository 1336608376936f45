/*
 * Walks the user through creating an app-lock secret, either a drawn pattern or a PIN, as a first
 * entry followed by a confirmation. The fields step and lockType form a small state machine. The
 * pattern and PIN listeners read step to tell a first entry from a confirmation, then change step
 * and call refreshStepUi, which swaps the visible input, texts and icon to match. A matching
 * confirmation hands the secret to AppLockGuideManager, may apply a theme package named in the
 * intent, and schedules the next guide page. Back and the toolbar arrow both return to
 * GuideAppProtectedActivity, carrying the entrance extras.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.feature.applock.view.LockPatternBlueStyleView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;

public class GuidePasswordSetActivity extends BaseAppLockActivity {

    /**
     * Failed confirmations since the last restart; set back to 0 when it reaches
     * WRONG_TIME_TO_RESET, on a lock-type switch and on the reset button.
     */
    private int mismatchCount = 0;
    /**
     * Failed confirmations that send the user back to step 1: with 2, the first wrong confirmation
     * keeps step 3 and the second returns to a fresh first entry.
     */
    private static final int WRONG_TIME_TO_RESET = 2;
    /**
     * First-entry secret (pattern string or PIN code) that the step-3 input must equal; set to ""
     * on reset and on a type switch.
     */
    private String password;

    /**
     * Only 101 and 102 have a branch in refreshStepUi and in the option toggle.
     */
    private int lockType;
    /**
     * Flow position: 1 is the first entry, 2 is transient because refreshStepUi advances it
     * straight to 3, 3 is the confirmation, and 4 is completed with input disabled.
     */
    private int step;
    /**
     * Created with the activity, so the delayed launches in dismissDialog run on the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    /**
     * Read once from the launching intent; it only changes the step-1 title.
     */
    private boolean useFingerprint;

    private TextView titleText;
    private TextView subtitleText;
    private TextView optionText;
    private TextView resetView;

    private PINKeyboardView pinKeyboard;
    private PINIndicatorView pinIndicator;
    private LockPatternBlueStyleView patternView;
    private ImageView stepIcon;
    private ViewGroup pinLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_password_set_white);

        Toolbar toolbar = findViewById(R.id.activity_guide_password_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns this bar only because setSupportActionBar ran on the line
        // above.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(getString(R.string.app_lock_home_toolbar_title));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);

        // Leaves the flow for GuideAppProtectedActivity, forwarding the two extras only when they
        // are non-empty, and finishes this screen.
        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(GuidePasswordSetActivity.this, GuideAppProtectedActivity.class);
            String entrance = GuidePasswordSetActivity.this.getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
            if (!TextUtils.isEmpty(entrance)) {
                intent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
            }
            String packageName = GuidePasswordSetActivity.this.getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
            if (!TextUtils.isEmpty(packageName)) {
                intent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", packageName);
            }
            GuidePasswordSetActivity.this.startActivity(intent);
            finish();

        });

        titleText = findViewById(R.id.guide_password_set_title_text);
        subtitleText = findViewById(R.id.guide_password_set_subtitle_text);
        stepIcon = findViewById(R.id.step_icon);
        pinLayout = findViewById(R.id.pin_code_layout);

        useFingerprint = getIntent().getBooleanExtra("INTENT_EXTRA_WHETHER_USE_FINGERPRINT", false);

        optionText = findViewById(R.id.guide_password_set_option_text);
        // Switching type discards all progress: the mismatch count, both input views, the stored
        // secret and the step return to their start before the UI is redrawn. The listener runs
        // only after onCreate returns, when pinIndicator and patternView, found further down, are
        // assigned.
        optionText.setOnClickListener(v -> {
            // 101 is pattern, 102 is PIN
            switch (lockType) {
                case 101:
                    lockType = 102;
                    break;
                case 102:
                    lockType = 101;
                    break;
                default:
                    break;
            }
            mismatchCount = 0;
            pinIndicator.clearWithDelay();
            patternView.resetDelayed();
            password = "";
            step = 1;
            refreshStepUi();
        });

        resetView = findViewById(R.id.guide_password_reset_view);
        // Same restart as the type switch, but it keeps lockType and also clears the pending
        // source in AppLockGuideManager.
        resetView.setOnClickListener(v -> {
            mismatchCount = 0;
            pinIndicator.clearWithDelay();
            patternView.resetDelayed();
            password = "";
            step = 1;
            refreshStepUi();
            AppLockGuideManager.getInstance().pendingSource = "";
        });

        patternView = findViewById(R.id.guide_password_set_lock_pattern_view);
        patternView.setPathHide(false);
        patternView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // pattern arrives as a string; it is stored as the secret on step 1 and compared with the
        // stored secret on step 3.
        patternView.setGestureFinishListener((paternLength, pattern) -> {
            // a pattern needs at least four points
            if (paternLength < 4) {
                // A pattern shorter than four points is never stored; on step 3 it also counts as
                // a failed confirmation, so any mix of two short or wrong attempts returns to step
                // 1.
                switch (step) {
                    case 1:
                        patternView.flashDrawCode(6);
                        return;
                    case 3:
                        subtitleText.setText(getString(R.string.guide_password_set_msg_pattern_not_confirmed));
                        patternView.flashDrawCode(3);
                        mismatchCount = mismatchCount + 1;
                        if (mismatchCount == WRONG_TIME_TO_RESET) {
                            mismatchCount = 0;
                            step = 1;
                            refreshStepUi();
                        }
                        return;
                }
                // Steps 2 and 4 ignore short patterns: step 2 never persists and step 4 has input
                // disabled.
                return;
            }
            switch (step) {
                case 1:
                    // refreshStepUi then passes through step 2 into step 3, so the next gesture is
                    // treated as the confirmation.
                    password = pattern;
                    step = 2;
                    refreshStepUi();
                    return;

                case 3:
                    if (pattern.equals(password)) {
                        // Step 4 is drawn first so input is disabled before the secret is
                        // registered, the theme package is applied (only when it is installed) and
                        // dismissDialog schedules the next page.
                        step = 4;
                        refreshStepUi();
                        AppLockGuideManager.getInstance().setPending(password, lockType);
                        String packageName = GuidePasswordSetActivity.this.getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
                        if (!TextUtils.isEmpty(packageName) && AppLockThemeUtil.isThemePackageInstalled(packageName)) {
                            AppLockThemeUtil.setAppLockThemePackageName(packageName);
                        }
                        dismissDialog();
                        Analytics.logEvent("AppLock_CompleteSetPassword", "passwordType", "Pattern");

                    } else {
                        subtitleText.setText(getString(R.string.guide_password_set_msg_pattern_not_confirmed));
                        patternView.flashDrawCode(3);
                        // Example: the first wrong confirmation makes the count 1 and keeps step
                        // 3; the second makes it 2, which equals WRONG_TIME_TO_RESET, so the count
                        // returns to 0 and step 1 is drawn. The old password stays until the next
                        // first entry overwrites it.
                        mismatchCount = mismatchCount + 1;
                        if (mismatchCount == WRONG_TIME_TO_RESET) {
                            mismatchCount = 0;
                            step = 1;
                            refreshStepUi();
                        }
                    }

                    return;
            }
        });

        pinKeyboard = findViewById(R.id.guide_password_set_pin_unlock_view);
        // Non-negative IDs are digits to append; any negative ID removes the last digit.
        pinKeyboard.setOnKeyboardClickListener(numberID -> {
            if (numberID >= 0) {
                pinIndicator.addDigit(numberID);
            } else {
                pinIndicator.removeDigit();
            }
        });

        pinIndicator = findViewById(R.id.guide_password_set_pin_indicator_view);
        // Receives the finished PIN code and mirrors the pattern listener, but this listener
        // applies no minimum length. On a mismatch the indicator is cleared after a delay instead
        // of flashing.
        pinIndicator.setOnPINFinishedListener(pinCode -> {
            switch (step) {
                case 1:
                    password = pinCode;
                    step = 2;
                    refreshStepUi();
                    break;
                case 3:
                    // Example: "1234" stored on step 1 and "1234" entered on step 3 completes the
                    // flow; "1243" counts as one failed confirmation.
                    if (pinCode.equals(password)) {
                        step = 4;
                        refreshStepUi();
                        AppLockGuideManager.getInstance().setPending(password, lockType);
                        String packageName = GuidePasswordSetActivity.this.getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
                        if (!TextUtils.isEmpty(packageName) && AppLockThemeUtil.isThemePackageInstalled(packageName)) {
                            AppLockThemeUtil.setAppLockThemePackageName(packageName);
                        }
                        dismissDialog();
                        Analytics.logEvent("AppLock_CompleteSetPassword", "passwordType", "Pin");
                    } else {
                        subtitleText.setText(getString(R.string.guide_password_set_msg_pin_not_confirmed));
                        pinIndicator.setIndicatorState(3);
                        pinIndicator.clearWithDelay();
                        mismatchCount = mismatchCount + 1;
                        if (mismatchCount == WRONG_TIME_TO_RESET) {
                            mismatchCount = 0;
                            step = 1;
                            refreshStepUi();
                        }
                    }
                    break;
            }
        });

        // The initial state is set only after every view lookup above, because refreshStepUi
        // touches the pattern view, PIN layout, keyboard and indicator, and an unassigned field
        // would fail.
        password = "";
        lockType = 101;
        step = 1;
        refreshStepUi();

        // The page-view event is logged only when an entrance is supplied.
        String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
        if (!TextUtils.isEmpty(entrance)) {
            Analytics.logEvent("AppLock_PageSetPassword_Viewed", "Entrance", entrance);
        }
    }

    /**
     * Picks the page that follows a completed setup and the forgotten-password verification mode.
     * With no Google account the mode is -1, and the security-question guide opens when both of
     * its switches are on, otherwise the first-launch page. With an account the mode is 1 and the
     * first-launch page opens. Each launch waits 500 ms, so the step-4 screen stays visible that
     * long.
     */
    void dismissDialog() {
        if (GoogleAccountHelper.getAccount() == null) {
            AppLockProvider.setForgetPasswordVerifyType(-1);
            if (SecurityQuestionUtils.isEntranceEnabled() && SecurityQuestionUtils.isGuideSetPageEnabled()) {
                handler.postDelayed(() -> AppLockGuideManager.getInstance().launchGuidePage(this), 500);
            } else {
                handler.postDelayed(() -> AppLockGuideManager.getInstance().launchFirstLaunchPage(this), 500);
            }
        } else {
            AppLockProvider.setForgetPasswordVerifyType(1);
            handler.postDelayed(() -> AppLockGuideManager.getInstance().launchFirstLaunchPage(this), 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Unlike the toolbar arrow, this copies the extras even when null or empty; with no intent
        // the entrance is "Error". Returning true consumes the key so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(GuidePasswordSetActivity.this, GuideAppProtectedActivity.class);
            if (getIntent() != null) {
                intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                intent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP"));
            } else {
                intent.putExtra("INTENT_EXTRA_ENTRANCE", "Error");
            }
            GuidePasswordSetActivity.this.startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws everything from lockType and step: lockType chooses which input is visible, then
     * step sets the texts, step icon, input enablement and the reset and option buttons.
     */
    private void refreshStepUi() {
        switch (lockType) {
            case 101:
                patternView.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);
                switch (step) {
                    case 1:
                        if (useFingerprint) {
                            titleText.setText(getString(R.string.guide_password_set_gesture_title_for_fingerprint));
                        } else {
                            titleText.setText(getString(R.string.guide_password_set_title_pattern_first));
                        }
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step1));
                        // Clearing the preset matters after a restart, since step 3 handed the
                        // previous pattern to the view.
                        patternView.clearPresetPattern();
                        patternView.setInputEnabled(true);
                        resetView.setVisibility(View.GONE);
                        optionText.setVisibility(View.VISIBLE);
                        optionText.setText(getResources().getString(R.string.guide_password_set_change_to_pin));
                        break;
                    case 2:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_first_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step1));
                        patternView.setInputEnabled(false);
                        patternView.setDrawCode(4);
                        patternView.invalidate();
                        patternView.resetDelayed();
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        // The recursive call overwrites the step-2 texts at once, so the lasting
                        // effect of step 2 is the draw code and the delayed clearing of the
                        // pattern; listeners never observe step 2.
                        step = 3;
                        refreshStepUi();
                        break;
                    case 3:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_second));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step2));
                        patternView.setInputEnabled(true);
                        // The confirmation view receives the first-entry pattern held in password.
                        patternView.setPresetPattern(password);
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        if (getIntent() != null) {
                            // Logged each time step 3 is entered, which happens once per accepted
                            // first entry; the entrance value may be null.
                            Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                        } else {
                            Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", "Error");
                        }
                        break;
                    case 4:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_second_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second_completed));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step3));
                        patternView.setInputEnabled(false);
                        patternView.setDrawCode(2);
                        patternView.invalidate();
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        break;
                }
                break;
            case 102:
                pinLayout.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.GONE);
                switch (step) {
                    case 1:
                        if (useFingerprint) {
                            titleText.setText(getString(R.string.guide_password_set_pin_title_for_fingerprint));
                        } else {
                            titleText.setText(getString(R.string.guide_password_set_title_pin_first));
                        }
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step1));
                        pinKeyboard.setTouchable(true);
                        resetView.setVisibility(View.GONE);
                        optionText.setText(getResources().getString(R.string.guide_password_set_change_to_pattern));
                        optionText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_first_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step1));
                        pinKeyboard.setTouchable(false);
                        pinIndicator.setIndicatorState(5);
                        // The first PIN is cleared after a delay so the indicator is empty for the
                        // confirmation.
                        pinIndicator.clearWithDelay();
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        // As in the pattern branch, step 2 immediately hands over to step 3.
                        step = 3;
                        refreshStepUi();
                        break;
                    case 3:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_second));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step2));
                        pinKeyboard.setTouchable(true);
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        if (getIntent() != null) {
                            Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                        } else {
                            Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", "Error");
                        }
                        break;
                    case 4:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_second_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second_completed));
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.guide_password_step3));
                        pinKeyboard.setTouchable(false);
                        pinIndicator.setIndicatorState(5);
                        resetView.setVisibility(View.VISIBLE);
                        optionText.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        // Runs after either branch, so a subtitle string that is empty takes no space.
        subtitleText.setVisibility(TextUtils.isEmpty(subtitleText.getText()) ? View.GONE : View.VISIBLE);
    }
}
