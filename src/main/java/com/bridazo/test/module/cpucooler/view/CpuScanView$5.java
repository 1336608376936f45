package com.bridazo.test.module.cpucooler.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;

import com.priledor.style.picscollage.SweepInterpolator;

final class CpuScanView$5 extends AnimatorListenerAdapter {
    final CpuScanView view;

    CpuScanView$5(CpuScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Runs in parallel with the 1000 ms show set, since it starts from that set's start
        // callback.
        ValueAnimator valueAnimatorHide = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorHide.setDuration(1000);
        valueAnimatorHide.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
        valueAnimatorHide.addUpdateListener(new CpuScanView$6(view));
        valueAnimatorHide.addListener(new CpuScanView$7(view));
        valueAnimatorHide.start();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // A 50 ms pause after the show set before the sweep; Handler binds to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // -90° places the sector's start at twelve o'clock.
                view.startAngle = -90.0f;

                ValueAnimator valueAnimatorScan = ValueAnimator.ofFloat(0.0f, 360.0f);
                valueAnimatorScan.setDuration(1000);
                valueAnimatorScan.setInterpolator(new SweepInterpolator());
                valueAnimatorScan.addUpdateListener(new CpuScanView$8(view));
                valueAnimatorScan.addListener(new CpuScanView$9(view));
                valueAnimatorScan.start();

                if (view.listener != null) {
                    // Fired as soon as the sweep starts, not when it ends.
                    view.listener.onScanFinished();
                }
            }
        }, 50);
    }
}
