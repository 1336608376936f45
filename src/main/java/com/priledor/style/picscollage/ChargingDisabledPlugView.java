/*
 * Shows a bottom-anchored toast panel that says the charging screen is off and offers a button to
 * turn it on. The constructor lets the base class build the layout, fills the title from the
 * charge state and wires the taps. setChargeState can refresh the text later. Once shown,
 * startAnimation slides the panel in, holds it for five seconds, slides it out and then dismisses
 * it. stopAnimation tears both animators down.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class ChargingDisabledPlugView extends BaseToastView {

    private TextView titleView;

    private TextView timeIndicatorView;

    // 延时收起的动画
    private ObjectAnimator delayedAnimator;

    private int chargeState;

    /**
     * chargeState selects the title text: 1 uses the live charging status and 0 uses the
     * fully-charged string.
     */
    public ChargingDisabledPlugView(Context context, int chargeState) {
        super(context);
        this.chargeState = chargeState;
        titleView = (TextView) rootView.findViewById(AppResources3.ViewIds.txt_title);
        timeIndicatorView = (TextView) rootView.findViewById(AppResources3.ViewIds.txt_left_time_indicator);

        // rootView is set up by BaseToastView before these lookups, so the layout from
        // getRootViewLayoutId must contain these ids.
        View enableView = rootView.findViewById(AppResources3.ViewIds.tv_enable);
        enableView.setBackgroundDrawable(
                DrawableUtils.createColorResDrawable(AppResources3.ColorRes.charging_green)
        );
        // The enable button and the whole panel below run the same three steps: turn the charging
        // screen on through ChargingModuleHelper, then record the click and the action.
        enableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargingModuleHelper.handleClick();
                PushStats.recordClick();
                PushStats.recordAction();
            }
        });

        updateText();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargingModuleHelper.handleClick();
                PushStats.recordClick();
                PushStats.recordAction();
            }
        });
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
        updateText();
    }

    /**
     * Any state other than 1 or 0 leaves the title as it was. The time indicator is made visible
     * and set to the same detail text in every case.
     */
    private void updateText() {
        String statusText = ChargingNotification.getStatusText();
        if (chargeState == 1) {

            titleView.setText(statusText);
        } else if (chargeState == 0) {
            titleView.setText(getContext().getResources().getString(
                    AppResources3.StringRes.charging_module_real_full_charged));

        }
        timeIndicatorView.setVisibility(VISIBLE);
        timeIndicatorView.setText(AppResources3.StringRes.enable_charging_detail);
    }

    @Override
    public boolean show() {
        return super.showView(false);
    }

    @Override
    public int getRootViewLayoutId() {
        return AppResources3.LayoutRes.charging_module_disabled_plug;
    }

    @Override
    public void onConfigureLayout() {
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void startAnimation() {
        // On enter, alpha goes from 0.3 to 1 while the panel rises from one measured root height
        // below its place to 0, over 400 ms. The height is read at this point, so the root must
        // already be measured.
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0.3f, 1.0f),
                PropertyValuesHolder.ofFloat("translationY", rootView.getMeasuredHeight(), 0.0f));
        animator.setDuration(400);
        // The exit mirrors the enter animation. Start delay counts from start(), so it runs from
        // 5000 ms to 5400 ms after the panel appears.
        delayedAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.3f),
                PropertyValuesHolder.ofFloat("translationY", 0.0f, rootView.getMeasuredHeight()));
        delayedAnimator.setStartDelay(5000);
        delayedAnimator.setDuration(400);
        animator.start();
        delayedAnimator.start();
        delayedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching the end of the exit animation removes the panel, so the toast closes
                // itself with no user action.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void stopAnimation() {
        // Listeners are removed before cancel because cancel also reports an animation end, which
        // would otherwise run the dismiss listener during teardown.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }

        if (delayedAnimator != null) {
            delayedAnimator.removeAllListeners();
            delayedAnimator.cancel();
            delayedAnimator = null;
        }
    }

}
