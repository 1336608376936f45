package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the sweep once the closing full rotation ends and tells the listener.
 */
final class CpuScanView$9 extends AnimatorListenerAdapter {
    final CpuScanView view;

    CpuScanView$9(CpuScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.sweepAngle = 0.0f;
        view.invalidate();
        if (view.listener != null) {
            view.listener.onScanReset();
        }
    }
}
