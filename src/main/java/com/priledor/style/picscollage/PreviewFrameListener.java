package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public final class PreviewFrameListener implements ValueAnimator.AnimatorUpdateListener {
    final ScreenshotPreview preview;
    final Interpolator scaleInterpolator;
    final Interpolator flashInterpolator;

    public PreviewFrameListener(ScreenshotPreview screenshotPreview, Interpolator interpolator, Interpolator interpolator2) {
        preview = screenshotPreview;
        scaleInterpolator = interpolator;
        flashInterpolator = interpolator2;
    }

    /**
     * Scale falls from 1 + paddingScale to 0.725 + paddingScale as the scale interpolation goes 0
     * to 1, the start scale of the translate listener.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float f = (float) valueAnimator.getAnimatedValue();
        float f2 = 1.0f + preview.paddingScale
                - ((1.0f - 0.725F) * scaleInterpolator.getInterpolation(f));
        // Reaches 0.5 when the interpolation reaches 1, the starting background alpha of the
        // translate step.
        preview.backgroundView.setAlpha(0.5f * scaleInterpolator.getInterpolation(f));
        preview.screenshotView.setAlpha(f);
        preview.screenshotView.setScaleX(f2);
        preview.screenshotView.setScaleY(f2);
        preview.flashView.setAlpha(flashInterpolator.getInterpolation(f));
    }
}
