package com.bridazo.test.module.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hides the ring once a pulse ends, until startPulse sets the alpha back to 80.
 */
final class BatteryScanView$7 extends AnimatorListenerAdapter {
    final BatteryScanView scanView;

    BatteryScanView$7(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.scanView.ringAlpha = 0;
        this.scanView.invalidate();
    }
}
