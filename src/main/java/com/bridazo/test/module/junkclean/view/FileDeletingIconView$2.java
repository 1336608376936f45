package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Once the file is open, deletes it on screen.
 */
public final class FileDeletingIconView$2 extends AnimatorListenerAdapter {
    final FileDeletingIconView view;

    public FileDeletingIconView$2(FileDeletingIconView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.startDeleting();
    }
}
