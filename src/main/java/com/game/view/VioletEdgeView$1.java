package com.game.view;

import android.animation.ValueAnimator;

/**
 * Sweeps the glow from fully off the left edge across the view as the animation runs.
 */
public final class VioletEdgeView$1 implements ValueAnimator.AnimatorUpdateListener {
    final VioletEdgeView this$0;

    public VioletEdgeView$1(VioletEdgeView view) {
        this.this$0 = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (this$0.violetBitmap != null) {
            this$0.offsetX = -this$0.violetBitmap.getWidth() + this$0.shiftDistance * animation.getAnimatedFraction();
        }
        this$0.invalidate();
    }
}
