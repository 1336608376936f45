package com.bridazo.test.module.batterysaver.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;


/**
 * Starts one scan round and keeps its AnimatorSet on the view so it can be replayed.
 */
public final class BatteryScanView$1 implements Runnable {
    final BatteryScanView scanView;

    public BatteryScanView$1(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void run() {
        // Clears any earlier stop so this start goes ahead.
        this.scanView.stopped = false;
        if(!this.scanView.stopped) {
            // The sweep grows to 0.35 of a turn and shrinks back while the progress runs
            ValueAnimator progressAnimator;
            (progressAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F})).setDuration(1000L);
            progressAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
            progressAnimator.addUpdateListener(new BatteryScanView$2(this.scanView));
            ValueAnimator sweepInAnimator;
            (sweepInAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 0.35F})).setDuration(363L);
            sweepInAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
            sweepInAnimator.addUpdateListener(new BatteryScanView$3(this.scanView));
            ValueAnimator sweepOutAnimator;
            (sweepOutAnimator = ValueAnimator.ofFloat(new float[]{0.35F, 0.0F})).setStartDelay(363L);
            sweepOutAnimator.setDuration(637L);
            sweepOutAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
            sweepOutAnimator.addUpdateListener(new BatteryScanView$4(this.scanView));
            this.scanView.animatorSet = new AnimatorSet();
            this.scanView.animatorSet.play(progressAnimator).with(sweepInAnimator).with(sweepOutAnimator);
            // This listener starts the pulse on each round and decides on the next step at the
            // end.
            this.scanView.animatorSet.addListener(new BatteryScanView$5(this.scanView));
            this.scanView.animatorSet.start();
        }

    }
}
