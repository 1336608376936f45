package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class FlashLightImageView$6 extends AnimatorListenerAdapter {
    final FlashLightImageView this$0;

    public FlashLightImageView$6(FlashLightImageView flashlightimageview) {
        this$0 = flashlightimageview;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this$0.alpha1 = 0;
        this$0.alpha2 = 0;
        this$0.alpha3 = 0;
    }
}
