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
     * At f = 0 the scale is paddingScale + 0.725, where the frame animation ends; it drops by up
     * to 0.275 as the interpolation reaches 1.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float f = (float) valueAnimator.getAnimatedValue();
        float f2 = ((preview.paddingScale + 0.725f)
                - (0.27500004f * interpolator.getInterpolation(f)));

        // Background goes from 0.5 at f = 0 to 0 at f = 1.
        preview.backgroundView.setAlpha(0.5f * (1f - f));
        preview.screenshotView.setAlpha(1f - interpolator.getInterpolation(f));
        preview.screenshotView.setScaleX(f2);
        preview.screenshotView.setScaleY(f2);
        // Translation is linear in f, so the view reaches the full offset at f = 1.
        preview.screenshotView.setTranslationX(offset.x * f);
        preview.screenshotView.setTranslationY(offset.y * f);
    }
}
