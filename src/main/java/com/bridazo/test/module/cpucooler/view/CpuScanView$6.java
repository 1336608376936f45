package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

final class CpuScanView$6 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanView view;

    CpuScanView$6(CpuScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        // Radius grows from maxRadius to 1.25 × maxRadius.
        view.currentRadius = (view.maxRadius * value * 0.25f) + view.maxRadius;
        // Stroke ramps 0 → circleWidth → 0; e.g. circleWidth 8 at value 0.75 gives 8 - 16 × 0.25 =
        // 4.
        if (((double) value) > 0.5d) {
            view.strokeWidth = view.circleWidth - ((view.circleWidth * 2.0f) * (value - 0.5f));
        } else {
            view.strokeWidth = view.circleWidth * value * 2.0f;
        }
        view.invalidate();
    }
}
