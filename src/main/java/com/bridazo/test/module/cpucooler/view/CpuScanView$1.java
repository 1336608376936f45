package com.bridazo.test.module.cpucooler.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;


public final class CpuScanView$1 implements Runnable {
    final CpuScanView view;

    public CpuScanView$1(CpuScanView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // All three run together for 1000 ms: valueAnimator3's 363 ms delay plus 637 ms ends with
        // valueAnimator1.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator1.setDuration(1000);
        valueAnimator1.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
        valueAnimator1.addUpdateListener(new CpuScanView$2(view));

        // Rises to 0.35 in the first 363 ms, then valueAnimator3 brings the value back to 0.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.0f, 0.35f);
        valueAnimator2.setDuration(363);
        valueAnimator2.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
        valueAnimator2.addUpdateListener(new CpuScanView$3(view));

        ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(0.35f, 0.0f);
        valueAnimator3.setStartDelay(363);
        valueAnimator3.setDuration(637);
        valueAnimator3.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
        valueAnimator3.addUpdateListener(new CpuScanView$4(view));

        AnimatorSet showAnimatorSet = new AnimatorSet();
        showAnimatorSet.play(valueAnimator1).with(valueAnimator2).with(valueAnimator3);
        // Starts the ring expansion alongside this set and the scan sweep after it.
        showAnimatorSet.addListener(new CpuScanView$5(view));
        showAnimatorSet.start();
    }
}
