/*
 * A lock panel that asks for the app lock's pattern or PIN and reports the outcome to an
 * IdentifyListener. onFinishInflate finds the child views and wires the pattern, keyboard and
 * PIN-indicator callbacks. refreshMode must then run: it reads the lock style from
 * AppLockProvider, shows the matching input and sets currentMode, which the shared shake
 * animation's end callback checks. Entered codes are compared with the stored gesture or PIN; a
 * match calls onSuccess after 200 ms, and a mismatch flashes the input and shakes the titles. A
 * layout listener switches the title and unlock areas between stacked portrait and side-by-side
 * landscape percentages.
 */
package com.tormerio.feature.applock.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.feature.applock.view.LockPatternView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppLockProvider;
import com.priledor.style.picscollage.Logger;
import android.support.percent.PercentLayoutHelper;
import com.priledor.style.picscollage.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Expects to be inflated from XML that contains every id looked up in onFinishInflate; the title
 * and unlock areas must sit in a PercentRelativeLayout, because their layout params are cast to
 * that type.
 */
public class IdentifyView extends RelativeLayout {

    /**
     * The keyboard feeds digits into pinIndicator, and pinIndicator reports the finished PIN back
     * to this view.
     */
    private PINKeyboardView pinKeyboard;
    PINIndicatorView pinIndicator;
    LockPatternView patternView;

    TextView titleText;
    TextView subtitleText;

    /**
     * Both are assigned at the end of onFinishInflate and are resized by the layout listener on
     * each orientation change.
     */
    private View titleArea;
    private View unlockArea;

    /**
     * Every constructor registers the layout listener, so the view gets orientation handling
     * whether it is built in code or from XML.
     */
    public IdentifyView(Context context) {
        super(context);
        initLayoutListener();
    }

    public IdentifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutListener();
    }

    public IdentifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutListener();
    }

    /**
     * Recorded once, on the first layout pass, and used only for that pass's landscape check.
     */
    private int initialOrientation;
    /**
     * -1 means no layout has been seen yet; the Configuration orientation constants are zero or
     * above, so the first pass always takes the initial branch.
     */
    private int lastOrientation = -1;

    private void initLayoutListener() {
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int orientation;

                if (lastOrientation < 0) {
                    orientation = getResources().getConfiguration().orientation;

                    initialOrientation = orientation;
                    lastOrientation = orientation;

                    Logger.log("HSLog.IdentityFloatWindow", "IdentityFloatWindow() FirstInit initOrientationCode = " + initialOrientation);

                    // Only a landscape start needs changes here; starting in portrait keeps the
                    // params as inflated.
                    if (initialOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Logger.log("HSLog.IdentityFloatWindow", "handleInitFromLandscape()");

                        // The params object is changed in place and then set back, so the parent
                        // lays the child out again with the new percentages.
                        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) titleArea.getLayoutParams();
                        PercentLayoutHelper.PercentLayoutInfo percentLayoutInformation = params.getPercentLayoutInfo();
                        // In landscape the title takes half the width and covers 0.1113 to 0.8887
                        // of the height (0.1113 + 0.7774), which leaves equal 0.1113 bands above
                        // and below.
                        percentLayoutInformation.widthPercent = 0.5f;
                        percentLayoutInformation.heightPercent = 0.7774f;
                        percentLayoutInformation.topMarginPercent = 0.1113f;
                        titleArea.setLayoutParams(params);

                        params = (PercentRelativeLayout.LayoutParams) unlockArea.getLayoutParams();
                        percentLayoutInformation = params.getPercentLayoutInfo();
                        // The unlock area fills the full height and starts at 0.48 of the width;
                        // with a width of 0.5 its right edge falls at 0.98.
                        percentLayoutInformation.widthPercent = 0.5f;
                        percentLayoutInformation.heightPercent = 1.0f;
                        percentLayoutInformation.leftMarginPercent = 0.48f;
                        unlockArea.setLayoutParams(params);
                    }

                } else {
                    orientation = getResources().getConfiguration().orientation;

                    // A pass in the same orientation returns early, so layouts set off by
                    // setLayoutParams itself, or by other changes, do not apply the params again.
                    if (lastOrientation == orientation) {
                        Logger.log("HSLog.IdentityFloatWindow", "handleOrientationChanged() The Orientation did not changed, Return!");
                        return;
                    }

                    // The orientation is stored before the switch, so a value other than landscape
                    // or portrait is remembered but changes no params.
                    lastOrientation = orientation;

                    switch (lastOrientation) {
                        // Uses the same percentages as the first-pass landscape branch above.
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
                            // In portrait the title takes the top 0.39 of the height and the
                            // unlock area the remaining 0.61 (0.39 + 0.61 = 1.0); the margins go
                            // back to zero to undo the landscape offsets.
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
        // onFinishInflate runs after the XML children exist; if any of these ids is missing, the
        // calls on the views below throw a NullPointerException.
        titleText = (TextView) findViewById(R.id.identity_title_text);
        subtitleText = (TextView) findViewById(R.id.identity_subtitle_text);

        // pattern and PIN views
        patternView = (LockPatternView) findViewById(R.id.gesture_unlock_pattern_view);
        pinIndicator = (PINIndicatorView) findViewById(R.id.pin_indicator_normal_view);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.pin_keyboard_normal_view);

        // Draws pattern lines in white at alpha 179 of 255, about 70% opaque.
        patternView.setLineColor(Color.argb(179, 255, 255, 255));
        // A tap on the back view calls onBack only when a listener has been set.
        findViewById(R.id.identity_top_left_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identifyListener != null) {
                    identifyListener.onBack();
                }
            }
        });


        // pattern input
        patternView.setGestureFinishListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(int patternSize, String pattern) {
                // A pattern with fewer than 4 points is rejected without any comparison. For
                // example, 3 points flash code 3 and shake the titles, while 0 points only flash
                // and do not shake.
                if (patternSize < 4) {
                    patternView.flashDrawCode(3);
                    if (patternSize > 0) {
                        // The shake animation is loaded lazily once and shared by the pattern and
                        // PIN paths. Whichever path creates it attaches the listener, and the
                        // three listeners are identical.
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
                        // The same Animation instance is started on both text views, so they shake
                        // together.
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);
                    }
                } else {
                    // Compares the whole pattern string for exact equality with the stored unlock
                    // gesture.
                    if (pattern.equals(AppLockProvider.getUnlockGesture())) {
                        patternView.flashDrawCode(2);
                        // The 200 ms delay lets the flash show before onSuccess. The listener is
                        // checked for null when the runnable runs, not when it is posted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (identifyListener != null) {
                                    identifyListener.onSuccess();
                                }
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

        // Any value of zero or more is added as a digit, and any negative value removes the last
        // digit.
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
                // Called by the indicator with the completed PIN, which must equal the stored
                // unlock PIN exactly.
                if (pinCode.equals(AppLockProvider.getUnlockPin())) {
                    pinIndicator.setIndicatorState(2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (identifyListener != null) {
                                identifyListener.onSuccess();
                            }

                            // After a success the indicator is cleared, so the next PIN starts
                            // empty.
                            pinIndicator.clearWithDelay();
                        }
                    }, 200L);
                } else {
                    // pin error!
                    pinIndicator.setIndicatorState(3);

                    // shake the title texts
                    if (shakeAnimation == null) {
                        // On a wrong PIN the listener below clears the indicator once the shake
                        // ends, because currentMode is 102 in PIN mode.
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

        // These are assigned last, but that is enough: the layout listener reads them only at
        // layout, which comes after inflation finishes.
        titleArea = findViewById(R.id.identity_title_area);
        unlockArea = findViewById(R.id.unlock_area);

    }

    /**
     * Replaces any earlier listener; passing null turns off the success and back callbacks.
     */
    public void setOnIdentitySuccessListener(IdentifyListener listener) {
        identifyListener = listener;
    }

    /**
     * onSuccess fires 200 ms after a correct pattern or PIN; onBack fires from the back view or
     * from the back key.
     */
    public interface IdentifyListener {
        void onSuccess();
        void onBack();
    }

    private IdentifyListener identifyListener;

    /**
     * Created while the view is being built, so it posts to the Looper of the thread that builds
     * the view; that thread must have a Looper.
     */
    Handler handler = new Handler();

    Animation shakeAnimation;

    /**
     * Set only by refreshMode, with 101 for pattern and 102 for PIN; it is 0 until refreshMode
     * first runs.
     */
    int currentMode;

    /**
     * A public flag that callers read and set; clearProcessing resets it to false.
     */
    public AtomicBoolean processing = new AtomicBoolean();

    /**
     * Call this after inflation, because it uses the child views; any other lock style updates
     * currentMode but leaves visibility and text as they were.
     */
    public final void refreshMode() {
        currentMode = AppLockProvider.getLockStyle();
        switch (currentMode) {
            case 101: // pattern lock
                patternView.setVisibility(VISIBLE);
                pinKeyboard.setVisibility(INVISIBLE);
                pinIndicator.setVisibility(INVISIBLE);

                // Hiding is only switched on here; with the setting off, the pattern view keeps
                // its current path-hide state.
                if (AppLockProvider.isUnlockLineHidden()) {
                    patternView.setPathHide(true);
                }

                titleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_title_text));
                subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_subtitle_text));
                break;
            case 102: // PIN lock
                patternView.setVisibility(INVISIBLE);
                pinKeyboard.setVisibility(VISIBLE);
                pinIndicator.setVisibility(VISIBLE);

                // Clears any digits left over from an earlier entry before PIN input is shown.
                pinIndicator.clearWithDelay();

                titleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_title_text));
                subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_subtitle_text));
                break;
        }
    }

    public final void clearProcessing() {
        processing.set(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, so it never reaches super; onBack runs
        // only on ACTION_UP, which gives one call per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (identifyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                identifyListener.onBack();
            }
            return true;
        } else {
            // All other keys follow normal dispatch.
            return super.dispatchKeyEvent(event);
        }
    }
}
