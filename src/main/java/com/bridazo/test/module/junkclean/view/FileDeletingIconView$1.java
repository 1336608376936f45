package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Folds the file open as the dialog's icon animator runs.
 */
public final class FileDeletingIconView$1 implements ValueAnimator.AnimatorUpdateListener {
    final FileDeletingIconView view;

    public FileDeletingIconView$1(FileDeletingIconView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.openFraction = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
