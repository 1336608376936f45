package com.bridazo.test.module.batterysaver.view;

import android.animation.ValueAnimator;

/**
 * Turns the sweep once around during a scan round: 0.25 of the round puts its start at 0 degrees.
 */
final class BatteryScanView$2 implements ValueAnimator.AnimatorUpdateListener {
    final BatteryScanView scanView;

    BatteryScanView$2(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.startAngle = 360.0F * value - 90.0F;
        this.scanView.invalidate();
    }
}
