/*
 * Wraps an ad view in a root RelativeLayout and overlays a round close button in its top-right
 * corner. buildLayout needs adView and the options to be set before it runs. It adds the ad view
 * and posts a visibility check, which either shows the root at once or animates it in. It then
 * attaches the close button, either immediately or after an optional appearance delay. While an
 * optional closeButtonDelay counts down, the button shows the seconds left with a pulse and
 * ignores taps; when the countdown ends, setupCloseButton turns it into an "X" that calls release
 * and reports the click. release nulls the view fields, so later ticks and posted checks that test
 * them return early.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class CloseButtonController extends OptionsHolder {

	/**
	 * Posted by buildLayout when closeButtonAppearanceDelay is set, and kept here so the task can
	 * remove pending posts of itself from the root's queue.
	 */
	public CloseButtonAppearance appearanceTask;
	/**
	 * The application context rather than the caller's, so the views built here do not hold an
	 * Activity; release clears it.
	 */
	Context appContext;
	public ReadyCallback readyCallback;
	public ClickCallback clickCallback;
	public ShownCallback shownCallback;
	/**
	 * Both views are null before buildLayout and after release; countdown ticks check closeButton
	 * for null so they stop once the controller is released.
	 */
	TextView closeButton;
	public RelativeLayout closeButtonLayout;

	public CountDownTimer closeTimer;
	/**
	 * Seconds already shown in this countdown. The timer ticks every 250 ms, so without this list
	 * each second would be set and pulsed up to four times.
	 */
	ArrayList<Integer> shownSeconds = new ArrayList<>();
	public View adView;
	final int closeButtonPadding = 14;

	final int closeButtonMargin = 14;
	public RelativeLayout rootLayout;

	/**
	 * Forces left-to-right layout on API 17+, so the right-aligned close button stays on the right
	 * in RTL locales.
	 */
	public CloseButtonController(Context context) {
		appContext = context.getApplicationContext();
		rootLayout = new RelativeLayout(appContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}

	/**
	 * Delayed appearance of the button: starts the countdown, then inserts the button area at
	 * index 1, above the ad view at index 0, unless release has already nulled the root.
	 */
	final class CloseButtonAppearance implements Runnable {

		private CloseButtonAppearance() {
		}

		@Override
		public final void run() {
			startCountdown();
			if (rootLayout != null) {
				rootLayout.addView(closeButtonLayout, 1);
				// Drops any other pending post of this same task from the root's queue.
				rootLayout.removeCallbacks(appearanceTask);
			}
		}
	}

	/**
	 * Oval top-to-bottom gradient with a 6 px white ring at alpha 230 of 255, about 90% opaque.
	 * Below API 16 it falls back to the older setBackgroundDrawable setter.
	 */
	private void applyButtonBackground(int[] colors) {
		GradientDrawable closeButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		closeButtonBackground.setShape(GradientDrawable.OVAL);
		closeButtonBackground.setStroke(6, Color.WHITE);
		closeButtonBackground.setAlpha(230);
		closeButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			closeButton.setBackground(closeButtonBackground);
		} else {
			closeButton.setBackgroundDrawable(closeButtonBackground);
		}
	}

	/**
	 * If the closeButtonDelay option is absent, the button becomes active at once. Otherwise a
	 * timer of that many milliseconds ticks every 250 ms, and setupCloseButton runs from onFinish.
	 */
	private void startCountdown() {
        if (!hasOption("closeButtonDelay")) {
            setupCloseButton();
        } else {
            closeTimer = new CountDownTimer(getIntOption("closeButtonDelay"), 250) {
                @Override
                public final void onTick(long timeRemaining) {
                    // release can null the button while the timer is still running; later ticks
                    // then do nothing.
                    if (closeButton == null) return;

                    // Rounds up to whole seconds still to wait. For example, 2250 ms remaining
                    // gives ceil(2.25) = 3, so the label never reads 0 before the timer finishes.
                    final int remainingSeconds = (int) Math.ceil((float) timeRemaining / 1000.0);
                    if (!shownSeconds.contains(remainingSeconds)) {
                        shownSeconds.add(remainingSeconds);
                        String secondsString = String.format(Locale.getDefault(), Integer.toString(remainingSeconds));
                        closeButton.setText(secondsString);

                        // One pulse shrinks the button to 95% around its centre over 500 ms, then
                        // the listener grows it back over another 500 ms, so each new second gets
                        // about a one-second pulse.
                        ScaleAnimation shrinkAnimation = new ScaleAnimation(
                                1.00f, 0.95f,
                                1.00f, 0.95f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        shrinkAnimation.setDuration(500);
                        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                ScaleAnimation growAnimation = new ScaleAnimation(
                                        0.95f, 1.00f,
                                        0.95f, 1.00f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                growAnimation.setDuration(500);
                                if (closeButton != null) closeButton.startAnimation(growAnimation);
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }
                        });
                        closeButton.startAnimation(shrinkAnimation);
                    }
                }

                @Override
                public final void onFinish() {
                    // A fresh list lets a later countdown on this controller show its seconds
                    // again.
                    shownSeconds = new ArrayList<>();
                    setupCloseButton();
                }
            };
            closeTimer.start();
        }
    }

	/**
	 * Puts the button into its active state: an "X" label, a darker gradient, and real click
	 * handlers on both the button and its larger tap area. Returns quietly if the button was never
	 * built or has been released.
	 */
	final void setupCloseButton() {
		if (closeButton == null) {
			return;
		}
		closeButton.setText("X");
		applyButtonBackground(new int[]{Color.DKGRAY, Color.BLACK});
		//reset the no-op listeners
		closeButton.setOnClickListener(null);
		closeButtonLayout.setOnClickListener(null);

		// Each click calls release before notifying clickCallback, so the callback runs after the
		// controller's views have been dropped.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				release();
				if (clickCallback != null) clickCallback.onCloseClicked();
			}
		});
		// readyCallback fires once the button's handler is live, just before the tap area gets its
		// handler.
		if (readyCallback != null) readyCallback.onReady();
		closeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				release();
				if (clickCallback != null) clickCallback.onCloseClicked();
			}
		});
	}

	/**
	 * Removes any earlier children first, so a repeat call rebuilds the layout rather than
	 * stacking views. adView must already be set, since it is added as child 0 and given layout
	 * params below.
	 */
	public final void buildLayout() {
        if (rootLayout == null) return;
        // Padding values go straight to setPadding as pixels; a missing option means no padding.
        final int paddingY = hasOption("paddingY") ? getIntOption("paddingY") : 0;
        final int paddingX = hasOption("paddingX") ? getIntOption("paddingX") : 0;

        rootLayout.removeAllViews();
        // With rotate set, the root stays invisible until the entrance animation starts, when
        // RotationAnimatorListener shows it.
        if (getBooleanOption("rotate")) rootLayout.setVisibility(View.INVISIBLE);

        rootLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
        rootLayout.addView(adView, 0);
        // Posted so the check runs after layout. The button views created later in this same call
        // already exist by the time it runs.
        rootLayout.post(new Runnable() {
            @Override
            public final void run() {
                if (rootLayout == null) return;

                Rect isDialogVisible = new Rect();
                rootLayout.getHitRect(isDialogVisible);

                // getLocalVisibleRect is false when no part of the root is on screen. The check is
                // then retried every 1500 ms by DelayedVisibilityCheck until it succeeds or the
                // root is released.
                if (rootLayout.getLocalVisibleRect(isDialogVisible)) {
                    if (rootLayout != null) {
                        if (getBooleanOption("rotate")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ObjectAnimator animation;
                                if (getBooleanOption("mraidAd")) {
                                    // MRAID content slides in from one root-width to 0 over 800
                                    // ms. Other content spins on the Y axis from 270 to 360
                                    // degrees over 1200 ms, turning in from edge-on.
                                    animation = ObjectAnimator.ofFloat(rootLayout, "translationX", new float[]{rootLayout.getWidth(), 0});
                                    animation.setDuration(800);
                                } else {
                                    animation = ObjectAnimator.ofFloat(rootLayout, "rotationY", new float[]{270, 360});
                                    animation.setDuration(1200);
                                }
                                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                animation.addListener(new RotationAnimatorListener(CloseButtonController.this));
                                animation.start();
                            }
                        } else {
                            // Without rotate the root is shown at once, and shownCallback fires
                            // here rather than from an animation listener.
                            rootLayout.setVisibility(View.VISIBLE);
                            notifyShown();
                        }
                    }
                } else {
                    new Handler().postDelayed(new DelayedVisibilityCheck(CloseButtonController.this, 1500), 1500);
                }
            }
        });

		closeButton = new TextView(appContext);
		closeButtonLayout = new RelativeLayout(appContext);

        // Base size is 21 dp converted to pixels. At density 2.0 this is 42 px, so the button is
        // 84 px square and its tap area 126 px. For MRAID ads the compound multiply truncates 42 ×
        // 0.7 = 29.4 to 29.
        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21 /*dp*/, appContext.getResources().getDisplayMetrics());

        if (getBooleanOption("mraidAd")) buttonSize *= 0.7f;

		closeButton.setTextColor(Color.WHITE);
		// The button is twice the base size and is pinned to the top-right of a tap area three
		// times the base size.
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(buttonSize * 2, buttonSize * 2);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) labelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setLayoutParams(labelParams);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setTypeface(closeButton.getTypeface(), Typeface.BOLD);
		// A lighter gradient marks the inactive countdown state; setupCloseButton swaps in the
		// dark one.
		applyButtonBackground(new int[]{Color.LTGRAY, Color.DKGRAY});
		//no-op on click
		closeButton.setOnClickListener(new CloseButtonNoOpListener(this));
		//no-op on click
		closeButtonLayout.setOnClickListener(new OverlayNoOpListener(this));

		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(buttonSize * 3, buttonSize * 3);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			closeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 5);
		}
		closeButtonLayout.setLayoutParams(closeLayoutParams);
		closeButtonLayout.addView(closeButton);

		// MRAID ads fill the root; other ads take the full width and wrap their height. Unless a
		// margins option exists, each side gets a margin of one base size.
		RelativeLayout.LayoutParams adViewLayoutParams = getBooleanOption("mraidAd") ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (!hasOption("margins")) {
			adViewLayoutParams.setMargins(buttonSize, buttonSize, buttonSize, buttonSize);
		}

		adView.setLayoutParams(adViewLayoutParams);

		// The button is added only when the closeButton option is true. Index 1 keeps it above the
		// ad view.
		if (getBooleanOption("closeButton")) {
			if (hasOption("closeButtonAppearanceDelay")) {
				appearanceTask = new CloseButtonAppearance();
				rootLayout.postDelayed(appearanceTask, getIntOption("closeButtonAppearanceDelay"));
			} else {
				startCountdown();
				rootLayout.addView(closeButtonLayout, 1);
			}
		}
    }

	final void notifyShown() {
		if (shownCallback != null) shownCallback.onShown();
	}

	/**
	 * Nulls every view field and empties the ad view if it is a ViewGroup. Countdown ticks and
	 * posted visibility checks then see the null fields and return.
	 */
	public final void release() {
		closeButton = null;
		closeButtonLayout = null;
		if (adView != null && adView instanceof ViewGroup) {
			((ViewGroup) adView).removeAllViews();
		}
		adView = null;
		rootLayout = null;
		appContext = null;
	}

	/**
	 * Each callback is optional and is null-checked before use.
	 */
	public abstract static class ReadyCallback {
		public abstract void onReady();
	}

	public abstract static class ClickCallback {
		public abstract void onCloseClicked();
	}

	public abstract static class ShownCallback {
		public abstract void onShown();
	}

	/**
	 * Divides by the integer density ratio densityDpi / 160, with a floor of 1, and rebuilds
	 * densityDpi from density when it reads 0. For example, 300 px at 320 dpi gives 300 / 2 = 150.
	 * Reads adView, so it needs a controller that has not been released.
	 */
	public final int pxToDp(int px) {
		DisplayMetrics displayMetrics = adView.getResources().getDisplayMetrics();

		int dpi = displayMetrics.densityDpi;
		if (dpi == 0) dpi = (int) (DisplayMetrics.DENSITY_DEFAULT * displayMetrics.density);
		final int dp = px / Math.max(1, dpi / 160);

		return dp;
	}
}
