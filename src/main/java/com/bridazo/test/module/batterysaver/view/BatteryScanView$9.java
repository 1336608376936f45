package com.bridazo.test.module.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tells the listener when the closing full rotation starts.
 */
final class BatteryScanView$9 extends AnimatorListenerAdapter {
    final BatteryScanView scanView;

    BatteryScanView$9(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if(this.scanView.listener != null) {
            this.scanView.listener.onScanStarted();
        }

    }
}
