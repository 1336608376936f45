package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class PreviewTranslateListener implements ValueAnimator.AnimatorUpdateListener {
    final ScreenshotPreview preview;
    final Interpolator interpolator;
    final PointF offset;

    public PreviewTranslateListener(ScreenshotPreview screenshotPreview, Interpolator interpolator, PointF pointF) {
        preview = screenshotPreview;
        this.interpolator = interpolator;
        offset = pointF;
    }

    /**
     * At fraction = 0 the scale is paddingScale + 0.725, where the frame animation ends; it drops by up
     * to 0.275 as the interpolation reaches 1.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        float scale = ((preview.paddingScale + 0.725f)
                - (0.27500004f * interpolator.getInterpolation(fraction)));

        // Background goes from 0.5 at fraction = 0 to 0 at fraction = 1.
        preview.backgroundView.setAlpha(0.5f * (1f - fraction));
        preview.screenshotView.setAlpha(1f - interpolator.getInterpolation(fraction));
        preview.screenshotView.setScaleX(scale);
        preview.screenshotView.setScaleY(scale);
        // Translation is linear in fraction, so the view reaches the full offset at fraction = 1.
        preview.screenshotView.setTranslationX(offset.x * fraction);
        preview.screenshotView.setTranslationY(offset.y * fraction);
    }
}
