/*
 * Fifth step of the repeating tip animation: after the click-up frames and circle shrink end, it
 * slides the finger horizontally and vertically in parallel over 680 ms after a 160 ms delay. Only
 * the horizontal animator carries ClickRippleListener, so the ripple step starts when that one
 * ends, and because the set gives both the same duration they finish together.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

final class AfterClickUpListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    AfterClickUpListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        // Worked example: finger x 300, content width 600 and finger width 60 give (300 - 300 +
        // 30) * -1 = -30. The widths are halved with integer division, so odd widths round down.
        float targetX = ((this.tipView.fingerLayout.getX() - (this.tipView.contentLayout.getWidth() / 2)) + (this.tipView.fingerLayout.getWidth() / 2)) * (-1.0f);
        float targetY = ((this.tipView.fingerLayout.getY() - this.tipView.buttonItem.getY()) + this.tipView.fingerLayout.getTranslationY()) + this.tipView.buttonItem.getHeight();
        ObjectAnimator moveX = ObjectAnimator.ofPropertyValuesHolder(this.tipView.fingerLayout, PropertyValuesHolder.ofFloat("translationX", targetX));
        moveX.addListener(new ClickRippleListener(this.tipView));
        moveX.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.4f, 1.0f));
        ObjectAnimator moveY = ObjectAnimator.ofPropertyValuesHolder(this.tipView.fingerLayout, PropertyValuesHolder.ofFloat("translationY", targetY));
        moveY.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveX, moveY);
        animatorSet.setDuration(680L);
        animatorSet.setStartDelay(160L);
        animatorSet.start();
    }
}
