package com.bridazo.test.module.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;

import com.priledor.style.picscollage.SweepInterpolator;

/**
 * Drives what happens at the start and end of each scan round.
 */
final class BatteryScanView$5 extends AnimatorListenerAdapter {
    final BatteryScanView scanView;

    BatteryScanView$5(BatteryScanView scanView) {
        this.scanView = scanView;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Each round restarts the pulse unless the scan has been stopped.
        if(!this.scanView.stopped) {
            BatteryScanView.startPulse(this.scanView);
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if(!this.scanView.stopped) {
            // Either finish with a full rotation or run another scan round
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Runs 50 ms after the round ends, so stopped is checked again here.
                    if(scanView.scanDone) {
                        if(!scanView.stopped) {
                            // -90 degrees puts the start at 12 o'clock. The rotate animator then
                            // grows the sweep to a full 360 degrees.
                            BatteryScanView$5.this.scanView.startAngle = -90.0F;
                            BatteryScanView$5.this.scanView.rotateAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 360.0F});
                            BatteryScanView$5.this.scanView.rotateAnimator.setDuration(1000L);
                            BatteryScanView$5.this.scanView.rotateAnimator.setInterpolator(new SweepInterpolator());
                            BatteryScanView$5.this.scanView.rotateAnimator.addUpdateListener(new BatteryScanView$8(BatteryScanView$5.this.scanView));
                            BatteryScanView$5.this.scanView.rotateAnimator.addListener(new BatteryScanView$9(BatteryScanView$5.this.scanView));
                            BatteryScanView$5.this.scanView.rotateAnimator.start();
                        }

                        // The finish callback fires even when stopped has blocked the rotation.
                        if(scanView.listener != null) {
                            scanView.listener.onScanFinished();
                        }
                    } else {
                        if(!scanView.stopped) {
                            // Replays the same set for another round, reusing its animators.
                            scanView.animatorSet.start();
                        }

                    }
                }
            }, 50L);
        }

    }
}
