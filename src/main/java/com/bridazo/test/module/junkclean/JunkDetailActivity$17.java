package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

import com.priledor.style.picscollage.StatusBarHelper;

/**
 * Applies an animated color to the app bar, toolbar and status bar together. The animator must
 * produce Integer values, or the cast fails.
 */
public final class JunkDetailActivity$17 implements ValueAnimator.AnimatorUpdateListener {
    final JunkDetailActivity activity;

    public JunkDetailActivity$17(JunkDetailActivity junkDetailActivity) {
        this.activity = junkDetailActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.activity.appBarLayout.setBackgroundColor(intValue);
        this.activity.toolbar.setBackgroundColor(intValue);
        StatusBarHelper.setStatusBarColor(this.activity, intValue);
    }
}
