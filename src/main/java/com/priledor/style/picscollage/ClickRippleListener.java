/*
 * Sixth step, run when the finger reaches the button. It plays the tap frames and spreads a ripple
 * from the click background. Then, one after another, it fades the switch in, fades the content
 * out and moves the finger onto the switch, ending in SwitchAnimationListener. Each nested
 * listener re-checks cancelled, so cancelling cuts the chain at whichever stage is running.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;

final class ClickRippleListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    ClickRippleListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) this.tipView.getResources().getDrawable(R.drawable.anim_finger_click);
        this.tipView.hand.setBackgroundDrawable(animationDrawable);
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        // The ripple grows to eight times the view's size over 560 ms while rippleFade below takes
        // it from opaque to clear.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 8.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 8.0f);
        ObjectAnimator rippleGrow = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickBackground, scaleX, scaleY);
        rippleGrow.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (ClickRippleListener.this.tipView.cancelled) {
                    return;
                }
                // Scale goes back to zero once the ripple has finished, so the next loop's ripple
                // grows from nothing again.
                ClickRippleListener.this.tipView.clickBackground.setScaleX(0.0f);
                ClickRippleListener.this.tipView.clickBackground.setScaleY(0.0f);
                // The switch fades in first and only then does the content fade out, each in 80
                // ms, so the two fades never overlap.
                ObjectAnimator switchFadeIn = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.switchLayout, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
                switchFadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        if (ClickRippleListener.this.tipView.cancelled) {
                            return;
                        }
                        ObjectAnimator contentFadeOut = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.contentScrollView, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
                        contentFadeOut.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                if (ClickRippleListener.this.tipView.cancelled) {
                                    return;
                                }
                                // Vertical target: the white area's y plus the shadow's y plus
                                // half the shadow's height, halved with integer division.
                                float y = (ClickRippleListener.this.tipView.whiteArea.getY() + ClickRippleListener.this.tipView.switchShadow.getY()) + (ClickRippleListener.this.tipView.switchShadow.getHeight() / 2);
                                // getY includes translationY, so subtracting it leaves the layout
                                // top. Using -fingerRise below therefore places the finger's top at y,
                                // whatever translation it already has.
                                float fingerRise = (ClickRippleListener.this.tipView.fingerLayout.getY() - y) - ClickRippleListener.this.tipView.fingerLayout.getTranslationY();
                                // Horizontal target: the switch circle's centre x plus two dp(17)
                                // terms; for example, circle x 100 and width 40 give 120 plus
                                // those terms.
                                float targetX = (ClickRippleListener.this.tipView.switchCircle.getX() + (ClickRippleListener.this.tipView.switchCircle.getWidth() / 2)) + DensityUtil.dp(17) + DensityUtil.dp(17);
                                // Subtracting getX and adding back the current translation gives
                                // an offset from the layout left. For example, target 200 and getX
                                // 150 with translationX 30 give 80, and the layout left of 120
                                // plus 80 lands at 200.
                                PropertyValuesHolder fingerX = PropertyValuesHolder.ofFloat("translationX", (targetX - ClickRippleListener.this.tipView.fingerLayout.getX()) + ClickRippleListener.this.tipView.fingerLayout.getTranslationX());
                                ObjectAnimator fingerMoveX = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.fingerLayout, fingerX);
                                // Only the horizontal animator starts the next step; since both
                                // axes run for 560 ms, the finger has arrived on both by then.
                                fingerMoveX.addListener(new SwitchAnimationListener(ClickRippleListener.this.tipView));
                                fingerMoveX.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
                                ObjectAnimator fingerMoveY = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.fingerLayout, PropertyValuesHolder.ofFloat("translationY", fingerRise * (-1.0f)));
                                fingerMoveY.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.4f, 1.0f));
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(fingerMoveX, fingerMoveY);
                                animatorSet.setDuration(560L);
                                animatorSet.start();
                            }
                        });
                        contentFadeOut.setDuration(80L);
                        contentFadeOut.start();
                    }
                });
                switchFadeIn.setDuration(80L);
                switchFadeIn.start();
            }
        });
        rippleGrow.setDuration(560L);
        rippleGrow.start();
        ObjectAnimator rippleFade = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickBackground, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        rippleFade.setDuration(480L);
        // With an 80 ms delay and a 480 ms length, the fade ends at 560 ms, exactly when the
        // ripple stops growing.
        rippleFade.setStartDelay(80L);
        rippleFade.start();
    }
}
