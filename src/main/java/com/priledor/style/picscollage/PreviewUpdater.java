/*
 * Works as an interpolator that gives one sine pulse: it rises from 0 to 1 and back to 0 over the
 * first ~60.5% of the animation, then stays 0. Example: f ≈ 0.3023 maps to sin(π/2) = 1, the peak.
 */
package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

public final class PreviewUpdater implements Interpolator {
    final ScreenshotPreview preview;

    public PreviewUpdater(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }

    @Override
    public final float getInterpolation(float f) {
        if (f <= 0.60465115f) {
            return (float) Math.sin(Math.PI * (f / 0.60465115f));
        }
        return 0.0f;
    }
}
