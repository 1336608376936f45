package com.bridazo.test.module.batterysaver.view;

import android.animation.ValueAnimator;

/**
 * Grows the ring from baseRadius to 1.25 times it, for example from 100 to 125.
 */
final class BatteryScanView$6 implements ValueAnimator.AnimatorUpdateListener {
    final BatteryScanView scanView;

    BatteryScanView$6(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float progress = ((Float)animator.getAnimatedValue()).floatValue();
        this.scanView.radius = this.scanView.baseRadius * progress * 0.25F + this.scanView.baseRadius;
        // Stroke widens during the first half and narrows during the second
        if((double)progress <= 0.5D) {
            // The stroke peaks at maxStrokeWidth when progress is 0.5 and is 0 at both ends.
            // Progress 0.25 gives half of it.
            this.scanView.ringStrokeWidth = this.scanView.maxStrokeWidth * 2.0F * progress;
        } else {
            this.scanView.ringStrokeWidth = this.scanView.maxStrokeWidth - this.scanView.maxStrokeWidth * 2.0F * (progress - 0.5F);
        }

        this.scanView.invalidate();
    }
}
