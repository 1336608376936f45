/*
 * Seventh step, run when the finger reaches the switch. It sets the hand back to fingerAnimation
 * and runs one 640 ms set: the finger, switch circle and shadow slide right, the shadow fades to
 * 0.7 alpha, and the circle and background colours blend toward their switched values. The set's
 * end starts SwitchEndListener.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

final class SwitchAnimationListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    SwitchAnimationListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        this.tipView.hand.setBackgroundDrawable(this.tipView.fingerAnimation);
        // Both vector drawables are created on each run and handed to the update listeners, which
        // tint them on every frame.
        VectorDrawableCompat circleDrawable = VectorDrawableCompat.create(this.tipView.getResources(), R.drawable.svg_hint_tip_switch_circle, null);
        VectorDrawableCompat backgroundDrawable = VectorDrawableCompat.create(this.tipView.getResources(), R.drawable.svg_hint_tip_switch_background, null);
        // Travel distance is half the background width minus the circle margin; for example, width
        // 120 and margin 12 give 60 - 12 = 48 px.
        int width = (this.tipView.switchBackground.getWidth() / 2) + (((int) this.tipView.getResources().getDimension(R.dimen.white_bottom_tip_circle_margin_left)) * (-1));
        // The finger moves on from the translation ClickRippleListener left it at, while the
        // circle and shadow start from 0, so all three shift by the same width.
        ObjectAnimator fingerMove = ObjectAnimator.ofFloat(this.tipView.fingerLayout, "translationX", this.tipView.fingerLayout.getTranslationX() + width);
        // Its start listener replays the finger frames just as the slide begins.
        fingerMove.addListener(new FingerAnimationStartListener(this.tipView));
        fingerMove.setInterpolator(new EaseInterpolator());
        ObjectAnimator circleMove = ObjectAnimator.ofFloat(this.tipView.switchCircle, "translationX", 0.0f, width);
        circleMove.setInterpolator(new EaseInterpolator());
        ObjectAnimator shadowMove = ObjectAnimator.ofFloat(this.tipView.switchShadow, "translationX", 0.0f, width);
        shadowMove.setInterpolator(new EaseInterpolator());
        ObjectAnimator shadowFade = ObjectAnimator.ofPropertyValuesHolder(this.tipView.switchShadow, PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.7f));
        // ArgbEvaluator blends each colour channel separately, and the 1.5 deceleration puts most
        // of the colour change early in the 640 ms.
        ValueAnimator circleColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(this.tipView.getResources().getColor(R.color.switch_circle_color)), Integer.valueOf(this.tipView.getResources().getColor(R.color.switch_circle_switched_color)));
        circleColorAnim.addUpdateListener(new SwitchCircleUpdateListener(this.tipView, circleDrawable));
        circleColorAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        ValueAnimator backgroundColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(this.tipView.getResources().getColor(R.color.switch_background_color)), Integer.valueOf(this.tipView.getResources().getColor(R.color.switch_background_switched_color)));
        backgroundColorAnim.addUpdateListener(new SwitchBackgroundUpdateListener(this.tipView, backgroundDrawable));
        backgroundColorAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fingerMove, circleMove, shadowMove, shadowFade, circleColorAnim, backgroundColorAnim);
        animatorSet.addListener(new SwitchEndListener(this.tipView));
        animatorSet.setDuration(640L);
        animatorSet.start();
    }
}
