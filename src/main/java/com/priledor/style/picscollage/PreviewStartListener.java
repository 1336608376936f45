/*
 * Resets the overlay views when the animation starts and hides the flash when it ends. The
 * background, screenshot and flash become visible but fully transparent. The screenshot loses any
 * translation and is scaled to 1 + paddingScale, matching where PreviewFrameListener begins.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PreviewStartListener extends AnimatorListenerAdapter {
    final ScreenshotPreview preview;

    @Override
    public final void onAnimationStart(Animator animator) {
        preview.backgroundView.setAlpha(0.0f);
        preview.backgroundView.setVisibility(View.VISIBLE);
        preview.screenshotView.setAlpha(0.0f);
        // Translation is cleared because PreviewTranslateListener moves the view by the full
        // offset by its end, and that offset would otherwise carry into the next run.
        preview.screenshotView.setTranslationX(0.0f);
        preview.screenshotView.setTranslationY(0.0f);
        preview.screenshotView.setScaleX(1.0f + preview.paddingScale);
        preview.screenshotView.setScaleY(1.0f + preview.paddingScale);
        preview.screenshotView.setVisibility(View.VISIBLE);
        preview.flashView.setAlpha(0.0f);
        preview.flashView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Only the flash is hidden here. The background and screenshot stay visible for the later
        // phases until PreviewEndListener hides them.
        preview.flashView.setVisibility(View.GONE);
    }

    public PreviewStartListener(ScreenshotPreview screenshotPreview) {
        preview = screenshotPreview;
    }
}
