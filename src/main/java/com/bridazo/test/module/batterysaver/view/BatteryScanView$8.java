package com.bridazo.test.module.batterysaver.view;

import android.animation.ValueAnimator;

/**
 * The animated value is already in degrees (0 to 360), unlike the fractions of a turn used by the
 * scan round.
 */
final class BatteryScanView$8 implements ValueAnimator.AnimatorUpdateListener {
    final BatteryScanView scanView;

    BatteryScanView$8(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.scanView.sweepAngle = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.invalidate();
    }
}
