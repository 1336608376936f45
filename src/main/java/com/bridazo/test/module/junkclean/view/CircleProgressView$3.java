package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Shrinks the completion highlight back to nothing.
 */
public final class CircleProgressView$3 implements ValueAnimator.AnimatorUpdateListener {
    final CircleProgressView view;

    public CircleProgressView$3(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.highlightSweep = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
