/*
 * Runs when the exit animation ends. It hides the background and screenshot views and returns the
 * screenshot view to no layer, undoing the hardware layer PreviewShutterRunnable sets before the
 * animation starts.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PreviewEndListener extends AnimatorListenerAdapter {
    final ScreenshotPreview preview;

    public PreviewEndListener(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        preview.backgroundView.setVisibility(View.GONE);
        preview.screenshotView.setVisibility(View.GONE);
        preview.screenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
