/*
 * Third step: once finger and content have risen, it switches the hand to the click-up frame
 * animation and shrinks both click circles from full size back to zero in 160 ms. It then starts
 * AfterClickUpListener, which moves the finger away, and it stops silently when the tip view is
 * cancelled.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;

final class AfterSlideUpListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    AfterSlideUpListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        // Played one shot, so the release frames hold on their last frame while the finger moves
        // on.
        AnimationDrawable animationDrawable = (AnimationDrawable) this.tipView.getResources().getDrawable(R.drawable.anim_finger_click_up);
        this.tipView.hand.setBackgroundDrawable(animationDrawable);
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        // These mirror the 0-to-1 scales of AfterFadeInListener, leaving the circles hidden until
        // the next loop grows them again.
        PropertyValuesHolder innerScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder innerScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        ObjectAnimator innerShrink = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickInnerCircle, innerScaleX, innerScaleY);
        PropertyValuesHolder outerScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder outerScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        ObjectAnimator outerShrink = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickOuterCircle, outerScaleX, outerScaleY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(innerShrink, outerShrink);
        animatorSet.addListener(new AfterClickUpListener(this.tipView));
        animatorSet.setDuration(160L);
        animatorSet.start();
    }
}
