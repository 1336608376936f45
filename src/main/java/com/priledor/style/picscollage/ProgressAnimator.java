package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * A percent value (0 to 100) that climbs while work runs: start() moves it slowly towards 99,
 * animateTo() runs it quickly to a target. Each change is reported to updateListener; after
 * cancel() no more changes come.
 */
public final class ProgressAnimator {

    public interface UpdateListener {
        void onUpdate(ProgressAnimator progress);
    }

    private static final long START_DURATION = 10000;
    private static final long FINISH_DURATION = 500;

    public UpdateListener updateListener;
    private ValueAnimator animator;
    private float value;

    public final float getValue() {
        return value;
    }

    public final void start() {
        run(99f, START_DURATION, new DecelerateInterpolator());
    }

    public final void animateTo(float target) {
        run(target, FINISH_DURATION, new LinearInterpolator());
    }

    public final void cancel() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void run(float target, long duration, android.animation.TimeInterpolator interpolator) {
        cancel();
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                if (updateListener != null) {
                    updateListener.onUpdate(ProgressAnimator.this);
                }
            }
        });
        animator.start();
    }
}
