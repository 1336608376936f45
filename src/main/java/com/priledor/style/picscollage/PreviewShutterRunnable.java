/*
 * Starts the screenshot animation: it plays the shutter sound, gives the screenshot view a
 * hardware layer, and then starts the preview's animator set.
 */
package com.priledor.style.picscollage;

import android.media.MediaActionSound;
import android.view.View;

public final class PreviewShutterRunnable implements Runnable {
    final ScreenshotPreview preview;

    public PreviewShutterRunnable(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }

    @Override
    public final void run() {
        // Play the shutter sound to notify that we've taken a screenshot
        preview.shutterSound.play(MediaActionSound.SHUTTER_CLICK);

        // The layer is built before start so the first frames already draw from it.
        // PreviewEndListener sets the layer type back to none.
        preview.screenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        preview.screenshotView.buildLayer();
        // The animator set must already be assigned on the preview, or this throws.
        preview.animatorSet.start();
    }
}
