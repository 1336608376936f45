/*
 * Grabs a bitmap from the controller's camera preview on whichever thread runs it, then hands it
 * to the callback through the controller's handler.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;

public final class CaptureRunnable implements Runnable {
    final CameraController2 controller;
    final boolean flag;
    final CameraController2.PhotoCallback callback;

    public CaptureRunnable(CameraController2 controller, CameraController2.PhotoCallback callback) {
        this.controller = controller;
        // Always true, so every capture passes true to the preview.
        this.flag = true;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Bitmap bitmap = controller.cameraPreview.a(flag);
        // The callback runs on the handler's thread, and a post still queued when onStop clears
        // the handler is dropped.
        controller.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                callback.onPhotoTaken(bitmap);
            }
        });
    }
}
