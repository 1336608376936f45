package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Grows the completion highlight.
 */
public final class CircleProgressView$2 implements ValueAnimator.AnimatorUpdateListener {
    final CircleProgressView view;

    public CircleProgressView$2(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.highlightSweep = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
