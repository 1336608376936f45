package com.bridazo.test.module.batterysaver.view;

import android.animation.ValueAnimator;

/**
 * Turns the shrinking sweep fraction into degrees, from 126 back to 0.
 */
final class BatteryScanView$4 implements ValueAnimator.AnimatorUpdateListener {
    final BatteryScanView scanView;

    BatteryScanView$4(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.sweepAngle = 360.0F * value;
        this.scanView.invalidate();
    }
}
