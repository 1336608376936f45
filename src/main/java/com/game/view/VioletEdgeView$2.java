package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the sweep: the glow goes back off the left edge and stops being drawn.
 */
public final class VioletEdgeView$2 extends AnimatorListenerAdapter {
    final VioletEdgeView this$0;

    public VioletEdgeView$2(VioletEdgeView view) {
        this.this$0 = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this$0.animating = false;
        if (this$0.violetBitmap != null) {
            this$0.offsetX = -this$0.violetBitmap.getWidth();
        }
        this$0.invalidate();
    }
}
