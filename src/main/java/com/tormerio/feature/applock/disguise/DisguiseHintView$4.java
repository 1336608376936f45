package com.tormerio.feature.applock.disguise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public final class DisguiseHintView$4 extends AnimatorListenerAdapter {
    final ValueAnimator val$animator;
    final DisguiseHintView.HintAnimationListener val$cycleListener;
    final DisguiseHintView this$0;

    public DisguiseHintView$4(DisguiseHintView this$02, DisguiseHintView.HintAnimationListener hintAnimationListener, ValueAnimator valueAnimator) {
        this.this$0 = this$02;
        this.val$cycleListener = hintAnimationListener;
        this.val$animator = valueAnimator;
    }

    /**
     * The arc is shown from the first frame of each run.
     */
    public final void onAnimationStart(Animator animation) {
        this.this$0.arcShown = true;
    }

    /**
     * This reports the cycle end, hides the arc, then starts the given animator. That animator may
     * be this same one, which makes the animation loop.
     */
    public final void onAnimationEnd(Animator animation) {
        if (this.val$cycleListener != null) {
            this.val$cycleListener.onCycleEnd();
        }
        this.this$0.arcShown = false;
        this.val$animator.start();
    }
}
