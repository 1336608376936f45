/*
 * Works as an interpolator that holds at 0 for roughly the first 60% of the animation and then
 * rises linearly to 1.
 */
package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

public final class PreviewAnimatorHelper implements Interpolator {
    final ScreenshotPreview preview;

    public PreviewAnimatorHelper(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }

    /**
     * Stays 0 until f reaches 0.60465115; at f = 1 it returns exactly 1.
     */
    @Override
    public final float getInterpolation(float f) {
        if (f < 0.60465115f) {
            return 0.0f;
        }
        // The rest of the range is rescaled to 0..1. Example: f = 0.8 gives 0.19534885 /
        // 0.39534885, about 0.494.
        return (f - 0.60465115f) / 0.39534885f;
    }
}
