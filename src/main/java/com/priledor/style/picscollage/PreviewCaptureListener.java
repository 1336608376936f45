/*
 * Runs when the preview animation ends. It packs the preview's context, bitmap, icon height, panel
 * size and the finisher into CaptureParams, then starts a CaptureTask with them. After that it
 * removes the overlay window, drops the preview's bitmap references and posts an end-of-capture
 * event.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PreviewCaptureListener extends AnimatorListenerAdapter {
    final ScreenshotPreview preview;
    final Runnable finisher;

    public PreviewCaptureListener(ScreenshotPreview screenshotPreview, Runnable runnable) {
        preview = screenshotPreview;
        finisher = runnable;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ScreenshotPreview screenshotPreview = preview;
        Runnable runnable = finisher;
        CaptureParams params = new CaptureParams();
        params.context = screenshotPreview.context;
        params.image = screenshotPreview.bitmap;
        params.iconSize = screenshotPreview.largeIconHeight;
        params.finisher = runnable;
        params.previewWidth = screenshotPreview.panelWidth;
        params.previewHeight = screenshotPreview.maxHeight;
        // A save still pending from an earlier capture is cancelled without interrupting its
        // thread, and the new task replaces it in saveTask.
        if (screenshotPreview.saveTask != null) {
            screenshotPreview.saveTask.cancel(false);
        }
        // params holds the bitmap reference before it is cleared below, so the task keeps the
        // image after the preview lets it go.
        screenshotPreview.saveTask = new CaptureTask(screenshotPreview.context, params, screenshotPreview.notificationManager)
                .execute(params);

        // Clear any references to the bitmap
        screenshotPreview.windowManager.removeView(preview.rootView);
        // The field is cleared after the view is removed, and the ImageView's reference is cleared
        // next, so the preview holds no pointer to the image.
        preview.bitmap = null;
        screenshotPreview.screenshotView.setImageBitmap(null);
        // Posted last, after the overlay is already gone.
        EventBus.post("notification_capture_end");
    }
}
