/*
 * Copies each animated value into the button's horizontal scale and redraws it, so the animator
 * must produce Float values or the cast fails.
 */
package com.tormerio.feature.resultpage;

import android.animation.ValueAnimator;

public final class RevealFlashButtonScaleListener implements ValueAnimator.AnimatorUpdateListener {

    final RevealFlashButton button;

    public RevealFlashButtonScaleListener(RevealFlashButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        button.setScaleX((float) animation.getAnimatedValue());
        button.invalidate();
    }
}
