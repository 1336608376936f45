package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tells the listener that the completion animation has played, unless the screen cancelled it.
 */
public final class CircleProgressView$4 extends AnimatorListenerAdapter {
    final CircleProgressView view;

    public CircleProgressView$4(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!view.completeAnimationCanceled && view.listener != null) {
            view.listener.onComplete();
        }
    }
}
