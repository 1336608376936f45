package com.tormerio.feature.applock.disguise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DisguiseHintView$2 extends AnimatorListenerAdapter {
    final DisguiseHintView.HintAnimationListener val$actionListener;
    final DisguiseHintView this$0;

    public DisguiseHintView$2(DisguiseHintView this$02, DisguiseHintView.HintAnimationListener hintAnimationListener) {
        this.this$0 = this$02;
        this.val$actionListener = hintAnimationListener;
    }

    /**
     * highlightShown is set at start so onDraw draws the growing oval from the first frame.
     */
    public final void onAnimationStart(Animator animation) {
        this.this$0.highlightShown = true;
    }

    /**
     * The listener is optional; with null, the end passes unreported.
     */
    public final void onAnimationEnd(Animator animation) {
        if (this.val$actionListener != null) {
            this.val$actionListener.onIntroEnd();
        }
    }
}
