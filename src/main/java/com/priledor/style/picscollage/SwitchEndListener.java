/*
 * Last step of each loop: when the switch animation ends, it fades the switch and finger out over
 * 600 ms. It then restores every view the chain moved, faded or tinted and restarts loopAnimator,
 * which fades the hand in and begins the next loop. A cancelled tip stops before the reset,
 * leaving the views where they are.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

final class SwitchEndListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    SwitchEndListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        // The switch and finger fades run in parallel for the same 600 ms, but only the finger
        // fade triggers the reset.
        ObjectAnimator switchFade = ObjectAnimator.ofPropertyValuesHolder(this.tipView.switchLayout, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        switchFade.setDuration(600L);
        switchFade.start();
        ObjectAnimator fingerFade = ObjectAnimator.ofPropertyValuesHolder(this.tipView.fingerLayout, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        fingerFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (SwitchEndListener.this.tipView.cancelled) {
                    return;
                }
                // Reset every view to its initial state before the loop starts again.
                SwitchEndListener.this.tipView.hand.setAlpha(0.0f);
                // The hand goes back to 0 alpha because loopAnimator fades it in from 0, while the
                // finger layout must be opaque again after its fade-out.
                SwitchEndListener.this.tipView.fingerLayout.setAlpha(1.0f);
                SwitchEndListener.this.tipView.fingerLayout.setTranslationX(0.0f);
                SwitchEndListener.this.tipView.fingerLayout.setTranslationY(0.0f);
                SwitchEndListener.this.tipView.contentLayout.setTranslationX(0.0f);
                SwitchEndListener.this.tipView.contentLayout.setTranslationY(0.0f);
                SwitchEndListener.this.tipView.contentScrollView.setAlpha(1.0f);
                SwitchEndListener.this.tipView.switchShadow.setAlpha(0.0f);
                SwitchEndListener.this.tipView.switchShadow.setTranslationX(0.0f);
                SwitchEndListener.this.tipView.switchCircle.setTranslationX(0.0f);
                // New untinted drawables replace the colour-filtered ones left by the switch step,
                // restoring the original colours.
                SwitchEndListener.this.tipView.switchCircle.setImageDrawable(VectorDrawableCompat.create(SwitchEndListener.this.tipView.getResources(), R.drawable.svg_hint_tip_switch_circle, null));
                SwitchEndListener.this.tipView.switchCircle.invalidate();
                SwitchEndListener.this.tipView.switchBackground.setImageDrawable(VectorDrawableCompat.create(SwitchEndListener.this.tipView.getResources(), R.drawable.svg_hint_tip_switch_background, null));
                SwitchEndListener.this.tipView.switchBackground.invalidate();
                // loopAnimator is restarted rather than rebuilt, so its AfterFadeInListener fires
                // again when the fade-in ends.
                if (SwitchEndListener.this.tipView.loopAnimator != null) {
                    SwitchEndListener.this.tipView.loopAnimator.start();
                }
            }
        });
        fingerFade.setDuration(600L);
        fingerFade.start();
    }
}
