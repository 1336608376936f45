/*
 * Bottom-anchored toast panel announcing that charging is complete. It slides up from below while
 * fading in over 400 ms and, unlike the disabled-plug panel, starts no timed exit in this class.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;

/**
 * 充满电push提示
 */
public final class ChargingFullPushView extends BaseToastView {

    public ChargingFullPushView(Context context) {
        super(context);
    }

    @Override
    public int getRootViewLayoutId() {
        return AppResources3.LayoutRes.charging_module_push_full_charged;
    }

    @Override
    public void onConfigureLayout() {
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void startAnimation() {
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0.3f, 1.0f),
                PropertyValuesHolder.ofFloat("translationY", rootView.getMeasuredHeight(), 0.0f));
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Removing listeners before cancel keeps the end callback that cancel fires from reaching any
     * listener. Nulling the field lets a later startAnimation create a fresh animator.
     */
    @Override
    protected void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

}
