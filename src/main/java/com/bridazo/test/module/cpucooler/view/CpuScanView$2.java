package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Turns the sweep once around during a scan round: 0.25 of the round puts its start at 0 degrees.
 */
final class CpuScanView$2 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanView scanView;

    CpuScanView$2(CpuScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.startAngle = 360.0F * value - 90.0F;
        this.scanView.invalidate();
    }
}
