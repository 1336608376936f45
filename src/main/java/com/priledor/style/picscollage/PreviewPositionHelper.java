/*
 * Works as an interpolator that eases out quadratically to reach 1 at f = 0.8604651 and then stays
 * at 1 to the end. Example: f = 0.43023255 is halfway, giving 1 - 0.5², which is 0.75.
 */
package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

public final class PreviewPositionHelper implements Interpolator {
    final ScreenshotPreview preview;

    public PreviewPositionHelper(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }

    @Override
    public final float getInterpolation(float f) {
        if (f < 0.8604651f) {
            return (float) (1 - Math.pow(1 - (f / 0.8604651f), 2));
        }
        return 1.0f;
    }
}
