package com.game.view;

import android.animation.ValueAnimator;

/**
 * Moves all three alphas together on one triangle wave.
 */
public final class FlashLightImageView$5 implements ValueAnimator.AnimatorUpdateListener {
    final FlashLightImageView this$0;

    public FlashLightImageView$5(FlashLightImageView view) {
        this$0 = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float percent = animation.getAnimatedFraction();
        int alpha;
        if (percent > 0.5f) {
            // At percent 0.75 the alpha is (int)(255 × 0.25 × 2) = 127. It peaks at 255 at 0.5.
            alpha = (int) (255 * (1 - percent) * 2);
        } else {
            alpha = (int) (255 * percent * 2);
        }
        this$0.alpha1 = alpha;
        this$0.alpha2 = alpha;
        this$0.alpha3 = alpha;
        this$0.invalidate();
    }
}
