package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;

/**
 * Click stage. It plays the click frames and expands a ripple, then in order shows the switch,
 * hides the scroll content and moves the finger to the switch.
 */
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
        // The ripple grows to 8x over 560 ms.
        PropertyValuesHolder propertyValuesHolderOfFloat = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 8.0f);
        PropertyValuesHolder propertyValuesHolderOfFloat2 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 8.0f);
        ObjectAnimator objectAnimatorOfPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickBackground, propertyValuesHolderOfFloat, propertyValuesHolderOfFloat2);
        objectAnimatorOfPropertyValuesHolder.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Each nested step repeats the cancel check, because a step already queued would
                // otherwise still start the next one.
                if (ClickRippleListener.this.tipView.cancelled) {
                    return;
                }
                // The scale goes back to 0 so the ripple stays hidden until the next click stage.
                ClickRippleListener.this.tipView.clickBackground.setScaleX(0.0f);
                ClickRippleListener.this.tipView.clickBackground.setScaleY(0.0f);
                // switchLayout fades in over 80 ms. Only after that does the scroll content fade
                // out, also over 80 ms.
                ObjectAnimator objectAnimatorOfPropertyValuesHolder2 = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.switchLayout, PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
                objectAnimatorOfPropertyValuesHolder2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        if (ClickRippleListener.this.tipView.cancelled) {
                            return;
                        }
                        ObjectAnimator objectAnimatorOfPropertyValuesHolder3 = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.contentScrollView, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
                        objectAnimatorOfPropertyValuesHolder3.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                if (ClickRippleListener.this.tipView.cancelled) {
                                    return;
                                }
                                // y is whiteArea's Y plus switchShadow's Y and half its height,
                                // integer-halved.
                                float y = (ClickRippleListener.this.tipView.whiteArea.getY() + ClickRippleListener.this.tipView.switchShadow.getY()) + (ClickRippleListener.this.tipView.switchShadow.getHeight() / 2);
                                // getY includes translationY, so subtracting it leaves the layout
                                // top. Using -y2 below therefore places the finger's top at y,
                                // whatever translation it already has.
                                float y2 = (ClickRippleListener.this.tipView.fingerLayout.getY() - y) - ClickRippleListener.this.tipView.fingerLayout.getTranslationY();
                                float fX = (ClickRippleListener.this.tipView.switchCircle.getX() + (ClickRippleListener.this.tipView.switchCircle.getWidth() / 2)) + DensityUtil.dp(17) + DensityUtil.dp(17);
                                PropertyValuesHolder propertyValuesHolderOfFloat4 = PropertyValuesHolder.ofFloat("translationX", (fX - ClickRippleListener.this.tipView.fingerLayout.getX()) + ClickRippleListener.this.tipView.fingerLayout.getTranslationX());
                                ObjectAnimator objectAnimatorOfPropertyValuesHolder4 = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.fingerLayout, propertyValuesHolderOfFloat4);
                                // SwitchAnimationListener is on the X animator. Both animators run
                                // 560 ms, so the switch starts moving when the finger arrives.
                                objectAnimatorOfPropertyValuesHolder4.addListener(new SwitchAnimationListener(ClickRippleListener.this.tipView));
                                objectAnimatorOfPropertyValuesHolder4.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
                                ObjectAnimator objectAnimatorOfPropertyValuesHolder5 = ObjectAnimator.ofPropertyValuesHolder(ClickRippleListener.this.tipView.fingerLayout, PropertyValuesHolder.ofFloat("translationY", y2 * (-1.0f)));
                                objectAnimatorOfPropertyValuesHolder5.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.4f, 1.0f));
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(objectAnimatorOfPropertyValuesHolder4, objectAnimatorOfPropertyValuesHolder5);
                                animatorSet.setDuration(560L);
                                animatorSet.start();
                            }
                        });
                        objectAnimatorOfPropertyValuesHolder3.setDuration(80L);
                        objectAnimatorOfPropertyValuesHolder3.start();
                    }
                });
                objectAnimatorOfPropertyValuesHolder2.setDuration(80L);
                objectAnimatorOfPropertyValuesHolder2.start();
            }
        });
        objectAnimatorOfPropertyValuesHolder.setDuration(560L);
        objectAnimatorOfPropertyValuesHolder.start();
        // The fade runs alongside the scale: an 80 ms delay plus 480 ms ends at 560 ms, the same
        // as the growth.
        ObjectAnimator objectAnimatorOfPropertyValuesHolder2 = ObjectAnimator.ofPropertyValuesHolder(this.tipView.clickBackground, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        objectAnimatorOfPropertyValuesHolder2.setDuration(480L);
        objectAnimatorOfPropertyValuesHolder2.setStartDelay(80L);
        objectAnimatorOfPropertyValuesHolder2.start();
    }
}
