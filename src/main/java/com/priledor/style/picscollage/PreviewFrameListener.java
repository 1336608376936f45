/*
 * Drives the entry phase of the screenshot animation on each frame. The animated value is the
 * fraction, and two interpolators shape it: one sets the screenshot's shrink and the background
 * dim, the other sets the flash alpha. The screenshot's alpha follows the raw fraction.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public final class PreviewFrameListener implements ValueAnimator.AnimatorUpdateListener {
    final ScreenshotPreview preview;
    final Interpolator scaleInterpolator;
    final Interpolator flashInterpolator;

    public PreviewFrameListener(ScreenshotPreview screenshotPreview, Interpolator scaleInterpolator, Interpolator flashInterpolator) {
        preview = screenshotPreview;
        this.scaleInterpolator = scaleInterpolator;
        this.flashInterpolator = flashInterpolator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires a float animator; the fraction is expected to run from 0 to 1.
        float fraction = (float) valueAnimator.getAnimatedValue();
        // Scale runs from 1 + paddingScale down to paddingScale + 0.725, the value
        // PreviewTranslateListener starts from. Example: with paddingScale 0.02 it goes from 1.02
        // to 0.745.
        float scale = 1.0f + preview.paddingScale
                - ((1.0f - 0.725F) * scaleInterpolator.getInterpolation(fraction));
        // The background dims to at most half opacity.
        preview.backgroundView.setAlpha(0.5f * scaleInterpolator.getInterpolation(fraction));
        preview.screenshotView.setAlpha(fraction);
        preview.screenshotView.setScaleX(scale);
        preview.screenshotView.setScaleY(scale);
        preview.flashView.setAlpha(flashInterpolator.getInterpolation(fraction));
    }
}
