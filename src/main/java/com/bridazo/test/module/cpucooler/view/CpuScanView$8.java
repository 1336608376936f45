package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * The animated value is already in degrees (0 to 360), unlike the fractions of a turn used by the
 * scan round.
 */
final class CpuScanView$8 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanView scanView;

    CpuScanView$8(CpuScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.scanView.sweepAngle = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.invalidate();
    }
}
