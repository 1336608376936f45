package com.game.view;

import android.animation.ValueAnimator;

/**
 * Drives a single alpha channel: 0 sets alpha1, 1 sets alpha2, 2 sets alpha3. Any other value
 * changes no alpha but still invalidates.
 */
public final class FlashLightImageView$1 implements ValueAnimator.AnimatorUpdateListener {
    final FlashLightImageView this$0;
    final int channel;

    public FlashLightImageView$1(FlashLightImageView flashlightimageview, int i) {
        this$0 = flashlightimageview;
        channel = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int alpha = 0;
        float percent = animation.getAnimatedFraction();
        // Fades in over the first seventh, holds at 255, then fades out over the last seventh. At
        // percent 0.07 the alpha is (int)(255 × 7 × 0.07) = 124.
        if (percent >= 0 && percent < 0.1428f) {
            alpha = (int) (255 * 7 * percent);
        } else if (percent > 0.8571f) {
            alpha = (int) (255 * 7 * (1 - percent));
        } else {
            alpha = 255;
        }
        switch (channel) {
            case 0:
                this$0.alpha1 = alpha;
                break;
            case 1:
                this$0.alpha2 = alpha;
                break;
            case 2:
                this$0.alpha3 = alpha;
                break;
        }
        this$0.invalidate();
    }
}
