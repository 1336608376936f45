/*
 * Runs the two-step setup of a new app lock secret, either a drawn pattern (style 101) or a PIN
 * (style 102), entered once and then repeated to confirm. The pattern view and PIN indicator
 * listeners advance the shared stage field. After each change, dismissDialog redraws titles, input
 * enabling and visibility from stage and passwordType. A matching second entry stores the secret
 * and style in AppLockProvider, sets RESULT_OK on the launching intent and finishes half a second
 * later, while two mismatches return to the first entry. Back and the home item set
 * RESULT_CANCELED instead.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerio.feature.applock.view.LockPatternView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;

public class PasswordSetActivity2 extends BaseAppLockActivity {

    private TextView titleText;
    private TextView subtitleText;
    private TextView resetFirstSetView;
    private TextView changeStyleText;
    private AppCompatImageView changeStyleImage;
    /**
     * Secret from the first entry, compared with the confirming entry; cleared on a style switch
     * or a reset.
     */
    private String firstInput;
    private LockPatternView patternView;
    private PINKeyboardView pinKeyboardView;
    private PINIndicatorView pinIndicatorView;

    /**
     * Failed confirmations since the last first entry; set back to 0 on reaching MAX_MISMATCH, on
     * a style switch and on a reset.
     */
    private int mismatchCount = 0;
    private static final int MAX_MISMATCH = 2;

    /**
     * Stages in the order the flow visits them: FIRST_INPUT, then SECOND_INPUT_EQUAL after a first
     * entry (which dismissDialog at once turns into SECOND_INPUT), then SECOND_INPUT_UNEQUAL once
     * the confirmation matches.
     */
    private static final int FIRST_INPUT = 1;
    private static final int SECOND_INPUT_EQUAL = 2;
    private static final int SECOND_INPUT = 3;
    private static final int SECOND_INPUT_UNEQUAL = 4;

    private int stage;
    /**
     * Starts as the stored lock style and is flipped between 101 and 102 by the change-style
     * controls; it picks which input dismissDialog shows.
     */
    private int passwordType;
    /**
     * Created as a field, so the delayed finish runs on the thread that built the activity.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_password_set);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getDelegate().getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle("");
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_x_white, null));
        toolbar.setNavigationOnClickListener(v -> finish());

        // The flag goes on the activity's own intent, which is later passed back as the result, so
        // the caller sees it with either result code.
        getIntent().putExtra("INTENT_EXTRA_RESULT_FROM_PASSWORD_SET", true);
        firstInput = "";
        passwordType = AppLockProvider.getLockStyle();
        stage = FIRST_INPUT;

        // Shared by the style icon and text: flips 101 and 102 (other values stay), then restarts
        // at the first entry, clearing both inputs and the mismatch count.
        View.OnClickListener onClickListener = v -> {
            switch (passwordType) {
                case 101:
                    passwordType = 102;
                    break;
                case 102:
                    passwordType = 101;
                    break;
                default:
                    break;
            }

            mismatchCount = 0;
            pinIndicatorView.clearWithDelay();
            patternView.clearPatternDelayed();
            firstInput = "";
            stage = FIRST_INPUT;
            dismissDialog();
        };

        changeStyleImage = findViewById(R.id.change_password_set_style_image);
        changeStyleImage.setOnClickListener(onClickListener);
        changeStyleText = findViewById(R.id.change_password_set_style);
        changeStyleText.setOnClickListener(onClickListener);

        resetFirstSetView = findViewById(R.id.reset_first_set_view);
        // Starts over without changing style: drops the first entry and the mismatch count and
        // returns to FIRST_INPUT.
        resetFirstSetView.setOnClickListener(v -> {
            mismatchCount = 0;
            pinIndicatorView.clearWithDelay();
            patternView.clearPatternDelayed();
            firstInput = "";
            stage = FIRST_INPUT;
            dismissDialog();
        });
        titleText = findViewById(R.id.password_set_title_text);
        subtitleText = findViewById(R.id.password_set_subtitle_text);

        patternView = findViewById(R.id.gesture_unlock_view);
        assert patternView != null;
        patternView.setPathHide(false);
        // The callback gets a value and the drawn secret, and values below 4 are rejected before
        // any stage logic. Example: in FIRST_INPUT a value of 3 only flashes draw code 6 and keeps
        // the stage.
        patternView.setGestureFinishListener((id, newPwd) -> {
            if (id < 4) {
                switch (stage) {
                    case FIRST_INPUT:
                        patternView.flashDrawCode(6);
                        break;
                    // During confirmation a rejected pattern counts as a mismatch, the same as a
                    // wrong one.
                    case SECOND_INPUT:
                        subtitleText.setText(PasswordSetActivity2.this.getString(R.string.guide_password_set_msg_pattern_not_confirmed));
                        patternView.flashDrawCode(3);
                        // After two failed confirmations, start over from the first input.
                        mismatchCount++;
                        if (mismatchCount == MAX_MISMATCH) {
                            mismatchCount = 0;
                            stage = FIRST_INPUT;
                            dismissDialog();
                        }
                        break;
                }
            } else {
                // Stages not listed are ignored; in SECOND_INPUT_UNEQUAL dismissDialog has already
                // disabled input.
                switch (stage) {
                    case FIRST_INPUT:
                        firstInput = newPwd;
                        // Moving to SECOND_INPUT_EQUAL makes dismissDialog show the
                        // first-completed message and then step on to SECOND_INPUT.
                        stage = SECOND_INPUT_EQUAL;
                        dismissDialog();
                        break;
                    case SECOND_INPUT:
                        if (newPwd.equals(firstInput)) {
                            stage = SECOND_INPUT_UNEQUAL;
                            dismissDialog();
                            // Saves style 101 and the pattern and sets RESULT_OK, then posts
                            // finish 500 ms later so the completed state drawn by dismissDialog
                            // stays visible.
                            AppLockProvider.setLockStyle(101);
                            AppLockProvider.setUnlockGesture(firstInput);
                            finishWithResult(RESULT_OK, getIntent());
                            overridePendingTransition(0, R.anim.fade_out_long);
                            handler.postDelayed(PasswordSetActivity2.this::finish, 500);
                        } else {
                            subtitleText.setText(PasswordSetActivity2.this.getString(R.string.guide_password_set_msg_pattern_not_confirmed));
                            patternView.flashDrawCode(3);
                            // Example: the first wrong confirmation sets the count to 1 and stays
                            // in SECOND_INPUT; the second reaches 2, resets the count and returns
                            // to FIRST_INPUT, where the next entry overwrites firstInput.
                            mismatchCount++;
                            if (mismatchCount == MAX_MISMATCH) {
                                mismatchCount = 0;
                                stage = FIRST_INPUT;
                                dismissDialog();
                            }
                        }
                        break;
                }
            }
        });

        pinKeyboardView = findViewById(R.id.pin_unlock_view);
        // Non-negative keys add that digit and negative keys delete the last one; pinIndicatorView
        // is read when a key is pressed, after it is assigned below.
        pinKeyboardView.setOnKeyboardClickListener(digit -> {
            if (digit >= 0) {
                pinIndicatorView.addDigit(digit);
            } else {
                pinIndicatorView.removeDigit();
            }
        });
        pinIndicatorView = findViewById(R.id.pin_indicator_view);
        // Called with the finished PIN and follows the same stage flow as the pattern listener,
        // but has no rejection check.
        pinIndicatorView.setOnPINFinishedListener(pin -> {
            switch (stage) {
                case FIRST_INPUT:
                    firstInput = pin;
                    stage = SECOND_INPUT_EQUAL;
                    dismissDialog();
                    break;
                case SECOND_INPUT:
                    if (pin.equals(firstInput)) {
                        stage = SECOND_INPUT_UNEQUAL;
                        dismissDialog();
                        // Saves the PIN and style 102, then sets RESULT_OK and posts the delayed
                        // finish as the pattern path does.
                        AppLockProvider.setUnlockPin(firstInput);
                        AppLockProvider.setLockStyle(102);
                        finishWithResult(RESULT_OK, getIntent());
                        overridePendingTransition(0, R.anim.fade_out_long);
                        handler.postDelayed(PasswordSetActivity2.this::finish, 500);
                    } else {
                        subtitleText.setText(PasswordSetActivity2.this.getString(R.string.guide_password_set_msg_pin_not_confirmed));
                        // A wrong confirmation shows indicator state 3 and then clears the entered
                        // digits for the next try.
                        pinIndicatorView.setIndicatorState(3);
                        pinIndicatorView.clearWithDelay();
                        mismatchCount++;
                        if (mismatchCount == MAX_MISMATCH) {
                            mismatchCount = 0;
                            stage = FIRST_INPUT;
                            dismissDialog();
                        }
                    }
                    break;
            }
        });
        // Draws the first-entry screen for the stored style, so every view field above must
        // already be assigned.
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item sets RESULT_CANCELED before finishing, so the caller sees a cancel.
        if (id == android.R.id.home) {
            finishWithResult(RESULT_CANCELED, getIntent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel result is set before default handling, so it is already in place if back
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(RESULT_CANCELED, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the input for passwordType, hides the other, then sets texts and input enabling for
     * stage. For SECOND_INPUT_EQUAL it shows the first-completed state, clears the input after a
     * delay, sets stage to SECOND_INPUT and calls itself once, so that stage never waits for
     * input. A passwordType other than 101 or 102 changes nothing.
     */
    private void dismissDialog() {
        switch (passwordType) {
            case 102:
                pinKeyboardView.setVisibility(View.VISIBLE);
                pinIndicatorView.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.INVISIBLE);

                switch (stage) {
                    case FIRST_INPUT:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_first));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first));
                        pinKeyboardView.setTouchable(true);
                        resetFirstSetView.setVisibility(View.INVISIBLE);
                        changeStyleText.setText(getResources().getString(R.string.guide_password_set_change_to_pattern));
                        changeStyleImage.setImageResource(R.drawable.svg_password_set_pattern_mark);
                        break;
                    case SECOND_INPUT_EQUAL:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_first_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
                        pinKeyboardView.setTouchable(false);
                        pinIndicatorView.setIndicatorState(5);
                        pinIndicatorView.clearWithDelay();
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        stage = SECOND_INPUT;
                        dismissDialog();
                        break;
                    case SECOND_INPUT:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_second));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second));
                        pinKeyboardView.setTouchable(true);
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        break;
                    case SECOND_INPUT_UNEQUAL:
                        titleText.setText(getString(R.string.guide_password_set_title_pin_second_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second_completed));
                        pinKeyboardView.setTouchable(false);
                        pinIndicatorView.setIndicatorState(5);
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        break;
                }
                break;

            case 101:
                patternView.setVisibility(View.VISIBLE);
                pinKeyboardView.setVisibility(View.INVISIBLE);
                pinIndicatorView.setVisibility(View.INVISIBLE);

                switch (stage) {
                    case FIRST_INPUT:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_first));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first));
                        patternView.setInputEnabled(true);
                        resetFirstSetView.setVisibility(View.INVISIBLE);
                        changeStyleText.setText(getResources().getString(R.string.guide_password_set_change_to_pin));
                        changeStyleImage.setImageResource(R.drawable.svg_password_set_pin_mark);
                        break;
                    case SECOND_INPUT_EQUAL:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_first_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
                        patternView.setInputEnabled(false);
                        // Draw code 4 marks the accepted first pattern until the delayed clear
                        // removes it.
                        patternView.setDrawCode(4);
                        patternView.invalidate();
                        patternView.clearPatternDelayed();
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        stage = SECOND_INPUT;
                        dismissDialog();
                        break;
                    case SECOND_INPUT:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_second));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second));
                        patternView.setInputEnabled(true);
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        break;
                    case SECOND_INPUT_UNEQUAL:
                        titleText.setText(getString(R.string.guide_password_set_title_pattern_second_completed));
                        subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second_completed));
                        patternView.setInputEnabled(false);
                        patternView.setDrawCode(2);
                        patternView.invalidate();
                        resetFirstSetView.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    /**
     * Sets the result on the given intent; only RESULT_OK also records the current session id with
     * LockCheckActivity.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        super.setResult(resultCode, intent);
        if (resultCode == RESULT_OK) {
            LockCheckActivity.setLastCheckedId(FrameworkSessionHelper.getCurrentSessionId());
        }
    }
}
