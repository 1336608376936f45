/*
 * Drops a panel in from the top of the screen that shows battery percent. In mode 0 it also shows
 * a fast-charging title, a state label and the remaining charge time; in any other mode it shows
 * only a battery-low title. The entry animator slides and fades the panel in over 400 ms. A second
 * animator waits 5000 ms, slides the panel back out and dismisses the window when it ends, so show
 * turns off the base class's timed dismiss.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class ChargingPushView extends BaseToastView {
    private TextView titleView;
    private TextView percentView;
    private TextView indicatorView;
    private TextView timeView;
    /**
     * 0 selects the charging content; any other value selects battery-low content.
     */
    private int mode;
    private ObjectAnimator exitAnimator;

    public ChargingPushView(Context context, int mode) {
        super(context);
        this.mode = mode;
        this.titleView = (TextView) this.rootView.findViewById(R.id.txt_title);
        this.percentView = (TextView) this.rootView.findViewById(R.id.txt_battery_remaining_percent);
        this.indicatorView = (TextView) this.rootView.findViewById(R.id.txt_left_time_indicator);
        this.timeView = (TextView) this.rootView.findViewById(R.id.txt_charging_left_time);
        refreshContent();
    }

    public final void refreshContent() {
        // Reads BatteryMonitor at call time, so it must be called again to show newer values. The
        // constructor calls it once, after the views are found.
        if (this.mode == 0) {
            this.titleView.setText(getContext().getResources().getString(R.string.charging_module_fast_charging));
            this.percentView.setText(String.valueOf(BatteryMonitor.getInstance().batteryPercent));
            this.indicatorView.setVisibility(View.VISIBLE);
            this.indicatorView.setText(ChargingModuleHelper.getStateLabel());
            this.timeView.setVisibility(View.VISIBLE);
            this.timeView.setText(ChargingModuleHelper.formatMinutes(BatteryMonitor.getInstance().getRemainingMinutes()));
        } else {
            this.titleView.setText(getContext().getResources().getString(R.string.charging_module_battery_low));
            this.percentView.setText(String.valueOf(BatteryMonitor.getInstance().batteryPercent));
            // The battery-low content hides the state and time views with GONE, so they take no
            // space.
            this.indicatorView.setVisibility(View.GONE);
            this.timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean show() {
        // Auto-dismiss is off because the exit animator's end listener already dismisses the view.
        return super.showView(false);
    }

    @Override
    public final int getRootViewLayoutId() {
        return R.layout.charging_module_push_charging;
    }

    @Override
    public final void onConfigureLayout() {
        this.layoutParams.gravity = 48;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected final void startAnimation() {
        // The measured height is known here because the base class starts this only after the
        // first layout plus 100 ms. The panel starts one full height above its place, at 0.3
        // alpha.
        this.animator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("alpha", new float[]{0.3f, 1.0f}), PropertyValuesHolder.ofFloat("translationY", new float[]{(float) (-this.rootView.getMeasuredHeight()), 0.0f})});
        this.animator.setDuration(400);
        this.exitAnimator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("alpha", new float[]{1.0f, 0.3f}), PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f, (float) (-this.rootView.getMeasuredHeight())})});
        // Both animators start together. The start delay holds the exit for 5000 ms, so it begins
        // well after the 400 ms entry ends.
        this.exitAnimator.setStartDelay(5000);
        this.exitAnimator.setDuration(400);
        this.animator.start();
        this.exitAnimator.start();
        // Adding the listener after start still takes effect, because the exit animator is still
        // in its start delay.
        this.exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                ChargingPushView.this.dismiss();
            }
        });
    }

    @Override
    protected final void stopAnimation() {
        if (this.animator != null) {
            // Listeners are removed before cancel. Cancelling a started animator reports its end,
            // and the exit listener would then call dismiss, which calls back into this method.
            this.animator.removeAllListeners();
            this.animator.cancel();
            this.animator = null;
        }
        if (this.exitAnimator != null) {
            this.exitAnimator.removeAllListeners();
            this.exitAnimator.cancel();
            this.exitAnimator = null;
        }
    }
}
