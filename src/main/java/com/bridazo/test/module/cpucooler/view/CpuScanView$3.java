package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Turns the growing sweep fraction into degrees, so 0.35 becomes 126.
 */
final class CpuScanView$3 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanView scanView;

    CpuScanView$3(CpuScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.sweepAngle = 360.0F * value;
        this.scanView.invalidate();
    }
}
