package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Turns the shrinking sweep fraction into degrees, from 126 back to 0.
 */
final class CpuScanView$4 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanView scanView;

    CpuScanView$4(CpuScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.sweepAngle = 360.0F * value;
        this.scanView.invalidate();
    }
}
