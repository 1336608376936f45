/*
 * A second app-lock identity panel that draws patterns with LockPatternBlueStyleView and takes
 * PINs through the same keyboard and indicator. onFinishInflate wires the child views. A layout
 * listener moves the title and unlock areas between stacked portrait and side-by-side landscape
 * percentages when the orientation changes. Patterns and PINs are compared with AppLockProvider's
 * stored gesture and PIN; a match flashes or marks the input, and a mismatch flashes it and shakes
 * both titles. currentMode is package-visible and not assigned in this class, and the shake end
 * callback clears the PIN indicator only while it holds 102.
 */
package com.tormerio.feature.applock.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.feature.applock.view.LockPatternBlueStyleView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppLockProvider;
import com.priledor.style.picscollage.Logger;
import android.support.percent.PercentLayoutHelper;
import com.priledor.style.picscollage.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Expects XML children with the ids used in onFinishInflate; the title and unlock areas must be
 * children of a PercentRelativeLayout, because their params are cast to that type.
 */
public class IdentifyWhiteView extends RelativeLayout {


    /**
     * Digits from the keyboard go into pinIndicator, which reports the finished PIN to this view.
     */
    private PINKeyboardView pinKeyboard;
    PINIndicatorView pinIndicator;
    LockPatternBlueStyleView patternView;

    TextView titleText;
    TextView subtitleText;

    private View titleArea;
    private View unlockArea;

    /**
     * Every constructor registers the orientation listener, so built-in-code and XML instances
     * behave the same.
     */
    public IdentifyWhiteView(Context context) {
        super(context);
        initLayoutListener();
    }

    public IdentifyWhiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutListener();
    }

    public IdentifyWhiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutListener();
    }

    private int initialOrientation;
    /**
     * -1 marks that no layout has run yet; orientation constants are zero or above, so the first
     * pass always records the real orientation.
     */
    private int lastOrientation = -1;

    private void initLayoutListener() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int orientation;

                if (lastOrientation < 0) {
                    orientation = getResources().getConfiguration().orientation;

                    initialOrientation = orientation;
                    lastOrientation = orientation;

                    Logger.log("HSLog.IdentityFloatWindow", "IdentityFloatWindow() FirstInit initOrientationCode = " + initialOrientation);

                    // Params change on the first pass only for a landscape start; a portrait start
                    // keeps the inflated params.
                    if (initialOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Logger.log("HSLog.IdentityFloatWindow", "handleInitFromLandscape()");

                        // The params are changed in place and set back, so the parent applies the
                        // new percentages on the next layout.
                        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) titleArea.getLayoutParams();
                        PercentLayoutHelper.PercentLayoutInfo percentLayoutInformation = params.getPercentLayoutInfo();
                        // The landscape title is half the width and spans 0.1113 to 0.8887 of the
                        // height, leaving equal bands above and below.
                        percentLayoutInformation.widthPercent = 0.5f;
                        percentLayoutInformation.heightPercent = 0.7774f;
                        percentLayoutInformation.topMarginPercent = 0.1113f;
                        titleArea.setLayoutParams(params);

                        params = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                        percentLayoutInformation = params.getPercentLayoutInfo();
                        // The unlock area fills the height from 0.48 of the width to 0.98 (0.48 +
                        // 0.5).
                        percentLayoutInformation.widthPercent = 0.5f;
                        percentLayoutInformation.heightPercent = 1.0f;
                        percentLayoutInformation.leftMarginPercent = 0.48f;
                        unlockArea.setLayoutParams(params);
                    }

                } else {
                    orientation = getResources().getConfiguration().orientation;

                    // Layout passes in an unchanged orientation return here, which keeps repeated
                    // layouts from applying the params again.
                    if (lastOrientation == orientation) {
                        Logger.log("HSLog.IdentityFloatWindow", "handleOrientationChanged() The Orientation did not changed, Return!");
                        return;
                    }

                    // Stored before the switch, so an orientation that is neither landscape nor
                    // portrait is remembered without changing any params.
                    lastOrientation = orientation;

                    switch (lastOrientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) titleArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo percentLayoutInformation = params.getPercentLayoutInfo();
                            percentLayoutInformation.widthPercent = 0.5f;
                            percentLayoutInformation.heightPercent = 0.7774f;
                            percentLayoutInformation.topMarginPercent = 0.1113f;
                            titleArea.setLayoutParams(params);

                            params = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                            percentLayoutInformation = params.getPercentLayoutInfo();
                            percentLayoutInformation.widthPercent = 0.5f;
                            percentLayoutInformation.heightPercent = 1.0f;
                            percentLayoutInformation.leftMarginPercent = 0.48f;
                            unlockArea.setLayoutParams(params);
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            PercentRelativeLayout.LayoutParams params_p;
                            params_p = (PercentRelativeLayout.LayoutParams) titleArea.getLayoutParams();
                            PercentLayoutHelper.PercentLayoutInfo percentLayoutInformation_p = params_p.getPercentLayoutInfo();
                            // Portrait stacks the areas: title 0.39 and unlock 0.61 of the height,
                            // full width, with the landscape margins reset to zero.
                            percentLayoutInformation_p.widthPercent = 1.f;
                            percentLayoutInformation_p.heightPercent = 0.39f;
                            percentLayoutInformation_p.topMarginPercent = 0.0f;
                            titleArea.setLayoutParams(params_p);

                            params_p = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                            percentLayoutInformation_p = params_p.getPercentLayoutInfo();
                            percentLayoutInformation_p.widthPercent = 1.f;
                            percentLayoutInformation_p.heightPercent = 0.61f;
                            percentLayoutInformation_p.leftMarginPercent = 0.f;
                            unlockArea.setLayoutParams(params_p);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These run after the XML children are inflated; a missing id makes the later calls on
        // that view fail with a NullPointerException.
        titleText = (TextView) findViewById(R.id.identity_title_text);
        subtitleText = (TextView) findViewById(R.id.identity_subtitle_text);

        // pattern and PIN views
        patternView = (LockPatternBlueStyleView) findViewById(R.id.gesture_unlock_pattern_view);
        pinIndicator = (PINIndicatorView) findViewById(R.id.pin_indicator_normal_view);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.pin_keyboard_normal_view);

        findViewById(R.id.identity_top_left_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identifyListener != null) {
                    IdentifyWhiteListener listener = identifyListener;
                }
            }
        });


        // pattern input
        patternView.setGestureFinishListener(new LockPatternBlueStyleView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(int patternSize, String pattern) {
                // A pattern of fewer than 4 points is rejected before comparison; 1 to 3 points
                // flash and shake, and 0 points only flash.
                if (patternSize < 4) {
                    patternView.flashDrawCode(3);
                    if (patternSize > 0) {
                        // Loaded once on first use and then shared by every error path; each path
                        // attaches the same end listener.
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (currentMode == 102) {
                                        // after pin error, clear pin indicator
                                        pinIndicator.clearWithDelay();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        // One Animation instance drives both text views, so they move in step.
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);
                    }
                } else {
                    // The whole pattern string must equal the stored unlock gesture exactly.
                    if (pattern.equals(AppLockProvider.getUnlockGesture())) {
                        patternView.flashDrawCode(2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // this view has no success callback
                            }
                        }, 200L);
                    } else {
                        patternView.flashDrawCode(3);
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (currentMode == 102) {
                                        // after pin error, clear pin indicator
                                        pinIndicator.clearWithDelay();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);
                    }
                }

            }
        });

        // Any value of zero or more is added as a digit, and any negative value deletes the last
        // one.
        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyboardClick(int num) {
                if (num >= 0) {
                    pinIndicator.addDigit(num);
                } else {
                    pinIndicator.removeDigit();
                }
            }
        });

        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String pinCode) {
                // The indicator calls back with the complete PIN, which is compared exactly with
                // the stored unlock PIN.
                if (pinCode.equals(AppLockProvider.getUnlockPin())) {
                    pinIndicator.setIndicatorState(2);
                    // After 200 ms the indicator is cleared, so the next entry starts empty.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinIndicator.clearWithDelay();
                        }
                    }, 200L);
                } else {
                    // pin error!
                    pinIndicator.setIndicatorState(3);

                    // shake the title texts
                    if (shakeAnimation == null) {
                        // Loaded lazily if no earlier error created it; the end listener clears
                        // the indicator only when currentMode is 102.
                        shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (currentMode == 102) {
                                    // after pin error, clear pin indicator
                                    pinIndicator.clearWithDelay();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    titleText.startAnimation(shakeAnimation);
                    subtitleText.startAnimation(shakeAnimation);
                }
            }
        });

        // Assigned after the callbacks, but before any layout, so the orientation listener always
        // finds them set.
        titleArea = findViewById(R.id.identity_title_area);
        unlockArea = findViewById(R.id.unlock_area);

    }

    /**
     * Stores the listener and replaces any earlier one.
     */
    public void setOnIdentitySuccessListener(IdentifyWhiteListener listener) {
        identifyListener = listener;
    }

    public interface IdentifyWhiteListener {
    }

    private IdentifyWhiteListener identifyListener;

    /**
     * Posts to the Looper of the thread that builds this view.
     */
    Handler handler = new Handler();

    Animation shakeAnimation;

    /**
     * Package-visible and left at 0 here unless other code in the package sets it.
     */
    int currentMode;

    private AtomicBoolean processing = new AtomicBoolean();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on every action and never passed to super; all other keys are
        // dispatched as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
