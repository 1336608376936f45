package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.priledor.style.picscollage.SpinListener;

/**
 * Clears the flash and reports the next index.
 */
public final class FlashLightImageView$2 extends AnimatorListenerAdapter {
    final FlashLightImageView this$0;
    final SpinListener spinListener;
    final boolean isLeft;
    final int number;

    public FlashLightImageView$2(FlashLightImageView view, SpinListener spinListener, boolean isLeft, int number) {
        this.this$0 = view;
        this.spinListener = spinListener;
        this.isLeft = isLeft;
        this.number = number;

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.this$0.alpha1 = 0;
        this.this$0.alpha2 = 0;
        this.this$0.alpha3 = 0;
        // The index wraps modulo 3: number 2 reports 0. No invalidate happens here.
        this.spinListener.onSpinUpdate(this.isLeft, (this.number + 1) % 3);
    }
}
