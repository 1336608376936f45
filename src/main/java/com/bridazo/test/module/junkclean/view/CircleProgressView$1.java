package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Moves the completion highlight once around the ring.
 */
public final class CircleProgressView$1 implements ValueAnimator.AnimatorUpdateListener {
    final CircleProgressView view;

    public CircleProgressView$1(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.highlightStart = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
