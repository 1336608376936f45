/*
 * First step of each loop, run when the hand's fade-in (loopAnimator) ends. It swaps the hand's
 * background to the click-down frame animation and grows the inner and outer click circles from
 * zero to full size together over 240 ms, then hands off to AfterPressListener. Nothing runs once
 * the tip view is cancelled.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;

final class AfterFadeInListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    AfterFadeInListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) this.tipView.getResources().getDrawable(R.drawable.anim_finger_click_dowm);
        this.tipView.hand.setBackgroundDrawable(animationDrawable);
        // One-shot mode makes the frames play once and stop on the last one rather than repeating.
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        // Scales start at 0, so the circles grow out from their pivot even though the previous
        // loop's click-up step left them shrunk to nothing.
        PropertyValuesHolder innerScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder innerScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator innerGrow = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickInnerCircle, innerScaleX, innerScaleY);
        PropertyValuesHolder outerScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder outerScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator outerGrow = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickOuterCircle, outerScaleX, outerScaleY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(innerGrow, outerGrow);
        animatorSet.addListener(new AfterPressListener(this.tipView));
        animatorSet.setDuration(240L);
        animatorSet.start();
    }
}
