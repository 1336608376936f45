/*
 * Second step: after the click circles have grown, it lifts the finger and the content layout
 * together by the finger-margin-top dimension. The move runs over 840 ms on a shared ease curve,
 * then continues with AfterSlideUpListener.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

final class AfterPressListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    AfterPressListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        // The dimension is truncated to int before negating; for example 24.6 px gives marginTop
        // 24 and offsetY -24.0, moving both views 24 px up.
        int marginTop = (int) this.tipView.getResources().getDimension(R.dimen.blue_and_ok_button_finger_margin_top);
        float offsetY = marginTop * (-1.0f);
        // With a single value, the animation runs from the current translationY to offsetY.
        PropertyValuesHolder fingerTranslationY = PropertyValuesHolder.ofFloat("translationY", offsetY);
        ObjectAnimator fingerSlide = ObjectAnimator.ofPropertyValuesHolder(this.tipView.fingerLayout, fingerTranslationY);
        // Giving both views the same target keeps their positions relative to each other unchanged
        // while they move.
        PropertyValuesHolder contentTranslationY = PropertyValuesHolder.ofFloat("translationY", offsetY);
        ObjectAnimator contentSlide = ObjectAnimator.ofPropertyValuesHolder(this.tipView.contentLayout, contentTranslationY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fingerSlide, contentSlide);
        animatorSet.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
        animatorSet.addListener(new AfterSlideUpListener(this.tipView));
        animatorSet.setDuration(840L);
        animatorSet.start();
    }
}
