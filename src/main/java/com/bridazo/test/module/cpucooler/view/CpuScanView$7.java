package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class CpuScanView$7 extends AnimatorListenerAdapter {
    final CpuScanView view;

    CpuScanView$7(CpuScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The ring is still drawn on later frames; alpha 0 keeps it invisible.
        view.alpha = 0;
        view.invalidate();
    }
}
