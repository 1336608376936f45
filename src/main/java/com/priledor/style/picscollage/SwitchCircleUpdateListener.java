/*
 * Per-frame tint for the switch circle, driven by the circle colour animator that
 * SwitchAnimationListener builds.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

final class SwitchCircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VectorDrawableCompat circleDrawable;
    final BlueAndOkTipView tipView;

    SwitchCircleUpdateListener(BlueAndOkTipView blueAndOkTipView, VectorDrawableCompat drawable) {
        this.tipView = blueAndOkTipView;
        this.circleDrawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // With a null drawable no tint is applied and the view is only invalidated.
        if (this.circleDrawable != null) {
            // SRC_ATOP keeps the circle's shape and replaces its colour with the animated one.
            this.circleDrawable.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
            this.tipView.switchCircle.setImageDrawable(this.circleDrawable);
        }
        this.tipView.switchCircle.invalidate();
    }
}
