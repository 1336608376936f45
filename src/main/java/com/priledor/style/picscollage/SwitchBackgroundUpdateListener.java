/*
 * Tints the switch background vector drawable with the colour produced on each frame of
 * SwitchAnimationListener's ARGB animator.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

final class SwitchBackgroundUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VectorDrawableCompat backgroundDrawable;
    final BlueAndOkTipView tipView;

    SwitchBackgroundUpdateListener(BlueAndOkTipView blueAndOkTipView, VectorDrawableCompat drawable) {
        this.tipView = blueAndOkTipView;
        this.backgroundDrawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.backgroundDrawable != null) {
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, which keeps its
            // shape, and setting the drawable on the image view again shows the new tint.
            this.backgroundDrawable.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
            this.tipView.switchBackground.setImageDrawable(this.backgroundDrawable);
        }
        this.tipView.switchBackground.invalidate();
    }
}
