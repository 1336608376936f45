/*
 * Serialises every android.hardware.Camera call for a controller onto one worker thread shared by
 * all instances, so most public methods just post a task and return. Results reach callers in two
 * ways: through a main-thread handler (the open result and face results), or, for getParameters,
 * by blocking on a semaphore until the worker has read them. Preview frames arrive in a single
 * reusable buffer that is handed back to the camera on the worker after each frame, optionally
 * after passing through a dedicated face-detection thread. openCamera must run first, since each
 * worker task skips its work while camera is null.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * Wrapper around android.hardware.Camera that runs all camera calls on a shared worker thread.
 */
public final class CameraController implements android.hardware.Camera.PreviewCallback {
    public interface OpenCameraCallback {
        void onOpenCamera(boolean opened);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Static, so tasks from every controller instance run one at a time in posting order.
     */
    private static final Handler workerHandler;

    static {
        HandlerThread ht = new HandlerThread("camera-action");
        ht.start();
        workerHandler = new Handler(ht.getLooper());
    }

    private Camera camera = null;
    /**
     * Per-instance handler, so release can drop only this controller's pending main-thread posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Preview buffer (reused)
    private byte[] previewBuffer;

    // Face detection
    private FilterEngine faceDetector;
    /**
     * Created lazily by initFaceDetection and kept across stopFaceDetection; only release quits
     * it.
     */
    private HandlerThread faceThread;
    /**
     * When non-null, onPreviewFrame routes frames here; stopFaceDetection nulls it to stop routing
     * without tearing down the detector.
     */
    private Handler faceHandler;

    public interface FaceListener {
        void onFaceDetected(boolean detected);
    }

    public CameraController.FaceListener faceListener;

    /**
     * Sensor mounting angle in degrees, read when the camera opens and combined with
     * displayRotation in getDisplayRotation.
     */
    int cameraOrientation;
    public boolean isFrontFacing;
    private int displayRotation;

    public final void openCamera(final int id, final OpenCameraCallback cb) {
        workerHandler.post(() -> CameraController.this.openCameraOnThread(id, cb));
    }

    private void openCameraOnThread(final int id, final OpenCameraCallback cb) {
        // Any previous camera is detached from the buffer callback and released first, so
        // switching ids never leaves two cameras open.
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            previewBuffer = null;
            camera.release();
            camera = null;
        }
        try {
            // Facing and orientation are captured before open, so getDisplayRotation reflects the
            // requested camera even if open then fails.
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(id, info);
            cameraOrientation = info.orientation;
            isFrontFacing = info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
            camera = android.hardware.Camera.open(id);
            // Callbacks from a camera opened here are delivered on this worker's looper, so
            // onPreviewFrame and the focus callbacks run on the worker thread.
            camera.setPreviewCallbackWithBuffer(this);
            // Sized from the default preview parameters; applyParameters grows it later if a new
            // preview size needs more.
            previewBuffer = new byte[computeBufferSize(camera.getParameters())];
            camera.addCallbackBuffer(previewBuffer);
        } catch (RuntimeException | Error e) {
            DebugLog.logError(e);
        }
        // Reflects whether a camera object exists, not whether every setup step after open
        // succeeded.
        final boolean opened = camera != null;
        if (cb != null)
            mainHandler.post(() -> CameraController.notifyOpened(cb, opened));
    }

    private static void notifyOpened(OpenCameraCallback cb, boolean opened) {
        cb.onOpenCamera(opened);
    }

    public final void release() {
        workerHandler.post(() -> CameraController.this.releaseOnThread());
    }

    /**
     * Stopping the buffer callback before release keeps new frames from arriving during teardown.
     */
    private void releaseOnThread() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            previewBuffer = null;
            camera.release();
            camera = null;
        }
        // Holds the same lock as processFrame, so the detector is never released while a frame is
        // being processed on the face thread.
        synchronized (this) {
            if (faceDetector != null) {
                faceDetector.release();
                faceDetector = null;
            }
        }
        if (faceThread != null) {
            faceThread.quit();
            faceThread = null;
        }
        faceHandler = null;
        lastFaceResult = null;
        // Drops undelivered open and face-result posts so listeners hear nothing more from this
        // controller after release.
        mainHandler.removeCallbacksAndMessages(null);
    }

    final void setPreviewTexture(SurfaceTexture st) {
        workerHandler.post(() -> CameraController.this.setPreviewTextureOnThread(st));
    }

    private void setPreviewTextureOnThread(SurfaceTexture st) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(st);
            } catch (IOException e) {
                DebugLog.logError(e);
            }
        }
    }

    private void queueBuffer(byte[] buffer) {
        workerHandler.post(() -> CameraController.this.returnBuffer(buffer));
    }

    /**
     * Only the current buffer is re-added; a buffer from a previous camera, or one replaced by a
     * larger allocation, is dropped.
     */
    private void returnBuffer(byte[] buffer) {
        if (camera != null && previewBuffer == buffer) {
            camera.addCallbackBuffer(buffer);
        }
    }

    final void startPreview() {
        // Created on the calling thread so its stack trace records who asked for the preview; that
        // trace, not the camera's exception, is what gets logged.
        final RuntimeException err = new RuntimeException();
        workerHandler.post(() -> CameraController.this.startPreviewOnThread(err));
    }

    private void startPreviewOnThread(RuntimeException err) {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                DebugLog.logError(err);
            }
        }
    }

    /**
     * Blocks the caller until the worker has run fetchParameters, returning null if no camera is
     * open or reading fails. It must not be called from the worker thread itself, because the
     * posted task could not run while that thread waits.
     */
    public final android.hardware.Camera.Parameters getParameters() {
        final android.hardware.Camera.Parameters[] result = {null};
        final Semaphore sem = new Semaphore(0);
        final RuntimeException err = new RuntimeException();
        workerHandler.post(() -> CameraController.this.fetchParameters(result, err, sem));
        try {
            // If interrupted, the method returns whatever result holds at that moment, usually
            // null.
            sem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    private void fetchParameters(android.hardware.Camera.Parameters[] result,
                                 RuntimeException err, Semaphore sem) {
        if (camera != null) {
            try {
                result[0] = camera.getParameters();
            } catch (RuntimeException e) {
                DebugLog.logError(err);
            }
        }
        // Released on every path, including when camera is null, so the waiting caller always
        // wakes.
        sem.release();
    }

    public final void setParameters(android.hardware.Camera.Parameters params) {
        final RuntimeException err = new RuntimeException();
        workerHandler.post(() -> CameraController.this.applyParameters(params, err));
    }

    private void applyParameters(android.hardware.Camera.Parameters params, RuntimeException err) {
        if (camera != null) {
            // At most two attempts. A first-try success breaks out silently; a second-try success
            // or failure is logged with the caller's stack, and a second failure returns before
            // the buffer is resized.
            for (int i = 0; i < 2; i++) {
                try {
                    camera.setParameters(params);
                    if (i == 1) {
                        DebugLog.logMessage("Retry Success");
                        DebugLog.logError(err);
                    }
                    break;
                } catch (RuntimeException e) {
                    if (i == 1) {
                        DebugLog.logMessage("Retry Failed");
                        DebugLog.logError(err);
                        return;
                    }
                }
            }
            try {
                // Example: a 640x480 NV21 preview at 12 bits per pixel needs 640*480*12/8 = 460800
                // bytes.
                int size = computeBufferSize(params);
                // The buffer only grows; a smaller preview still fits in the existing larger
                // buffer, so that buffer is kept.
                if (previewBuffer == null || previewBuffer.length < size) {
                    previewBuffer = new byte[size];
                    camera.addCallbackBuffer(previewBuffer);
                }
            } catch (Throwable t) {
                DebugLog.logError(t);
            }
        }
    }

    public final void autoFocus(final AutoFocusCallback cb) {
        workerHandler.post(() -> CameraController.this.autoFocusOnThread(cb));
    }

    private void autoFocusOnThread(final AutoFocusCallback cb) {
        if (camera != null) {
            try {
                // A null cb still triggers a focus run, just without notification.
                if (cb == null) {
                    camera.autoFocus(null);
                } else {
                    // The camera delivers this on the worker thread, so AutoFocusCallback
                    // implementations run there, not on the main thread.
                    camera.autoFocus((success, c) ->
                            CameraController.notifyAutoFocus(cb, success, c));
                }
            } catch (java.lang.Exception e) {
                // Failure paths call cb synchronously on the worker, so a caller waiting for a
                // result still gets one.
                if (cb != null) cb.onAutoFocus(false);
                DebugLog.logError(e);
            }
        } else if (cb != null) {
            // Without an open camera, focus is reported as failed at once.
            cb.onAutoFocus(false);
        }
    }

    private static void notifyAutoFocus(AutoFocusCallback cb, boolean success, Camera c) {
        cb.onAutoFocus(success);
    }

    public final void cancelAutoFocus() {
        workerHandler.post(() -> CameraController.this.cancelAutoFocusOnThread());
    }

    private void cancelAutoFocusOnThread() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (java.lang.Exception e) {
                DebugLog.logError(e);
            }
        }
    }

    public final void setAutoFocusMoveCallback(
            android.hardware.Camera.AutoFocusMoveCallback callback) {
        workerHandler.post(() -> CameraController.this.setAutoFocusMoveCallbackOnThread(callback));
    }

    private void setAutoFocusMoveCallbackOnThread(
            android.hardware.Camera.AutoFocusMoveCallback callback) {
        if (camera != null) {
            try {
                camera.setAutoFocusMoveCallback(callback);
            } catch (java.lang.Exception e) {
                DebugLog.logError(e);
            }
        }
    }

    /**
     * True only if every camera reports that it can disable the shutter sound. With no cameras the
     * loop never runs and the result is true, and any exception counts as false.
     */
    public static boolean canDisableShutterSound() {
        try {
            for (int i = 0, count = android.hardware.Camera.getNumberOfCameras(); i < count; i++) {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, info);
                if (!info.canDisableShutterSound) return false;
            }
            return true;
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        }
    }

    public final void disableShutterSound() {
        workerHandler.post(() -> CameraController.this.disableShutterSoundOnThread());
    }

    private void disableShutterSoundOnThread() {
        if (camera != null) {
            try {
                camera.enableShutterSound(false);
            } catch (RuntimeException e) {
                DebugLog.logError(e);
            }
        }
    }

    final void initFaceDetection(Context context) {
        workerHandler.post(() -> CameraController.this.initFaceDetectionOnThread(context));
    }

    /**
     * Does nothing until a camera is open. Each step has its own null check, so repeated calls
     * reuse the existing detector, thread and handler; after stopFaceDetection only the handler is
     * recreated.
     */
    private void initFaceDetectionOnThread(Context context) {
        if (camera != null) {
            if (faceDetector == null) {
                faceDetector = new FaceppDetector();
                String error = faceDetector.initEngine(context, 100);
                // A non-null string from initEngine signals failure: the detector is discarded and
                // no thread is started, so frames keep going straight back to the camera.
                if (error != null) {
                    Log.e("SafeCamera", "Facepp init failed with error code:" + error);
                    faceDetector = null;
                } else {
                    // The detector gets the current rotation once here; later changes arrive
                    // through setDisplayRotation.
                    faceDetector.putParam("rotation", Integer.valueOf(getDisplayRotation()));
                }
            }
            if (faceDetector != null && faceThread == null) {
                faceThread = new HandlerThread("face-detect");
                faceThread.start();
            }
            if (faceDetector != null && faceHandler == null) {
                faceHandler = new Handler(faceThread.getLooper());
            }
        }
    }

    private static int computeBufferSize(android.hardware.Camera.Parameters params) {
        android.hardware.Camera.Size size = params.getPreviewSize();
        int bpp = ImageFormat.getBitsPerPixel(params.getPreviewFormat());
        // Pixel count times bits per pixel, divided by 8 to get bytes (see the example in
        // applyParameters).
        return size.width * size.height * bpp / 8;
    }

    // PreviewCallback
    @Override
    public final void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        // A frame's buffer goes back through queueBuffer either directly or after processFrame.
        // With a single callback buffer, the camera delivers no new frame until that buffer is
        // returned.
        if (data != null && faceHandler != null) {
            try {
                // Size is read per frame, so after a preview-size change the detector gets the
                // current dimensions.
                android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
                faceHandler.post(() -> CameraController.this.processFrame(data, size));
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        } else if (data != null) {
            queueBuffer(data);
        }
    }

    private void processFrame(byte[] data, android.hardware.Camera.Size size) {
        synchronized (this) {
            if (faceDetector != null) {
                FilterEngine.DetectResult result =
                        faceDetector.processFrame(data, size.width, size.height);
                // The result is posted to the main thread for faceListener and also kept in
                // lastFaceResult for readers on other threads.
                mainHandler.post(() -> CameraController.this.notifyFaceResult(result));
                lastFaceResult = result;
            }
        }
        // Runs after the lock is released, so the buffer returns to the camera even when the
        // detector is already gone.
        queueBuffer(data);
    }

    private void notifyFaceResult(FilterEngine.DetectResult result) {
        if (faceListener != null) {
            // Listeners get only a boolean: whether at least one face was found.
            faceListener.onFaceDetected(result.getFaceCount() > 0);
        }
    }

    /**
     * volatile because it is written on the face and worker threads and may be read from others.
     */
    volatile FilterEngine.DetectResult lastFaceResult;

    final void stopFaceDetection() {
        workerHandler.post(() -> CameraController.this.stopFaceDetectionOnThread());
    }

    /**
     * Only stops routing frames; the detector and its thread stay alive until release.
     */
    private void stopFaceDetectionOnThread() {
        if (faceDetector != null) {
            faceHandler = null;
            lastFaceResult = null;
        }
    }

    /**
     * Rotation passed to the detector. For a front camera, orientation 270 with display 90 gives
     * 360 % 360 = 0. For a back camera, orientation 90 with display 0 gives 90 - 0 + 360 = 450,
     * and 450 % 360 = 90; the + 360 keeps the sum non-negative before the modulo.
     */
    public final int getDisplayRotation() {
        int rotation = isFrontFacing ?
                cameraOrientation + displayRotation :
                cameraOrientation - displayRotation + 360;
        return rotation % 360;
    }

    public final void setDisplayRotation(int rotation) {
        // Written on the caller's thread and read on the worker in updateFaceRotation.
        this.displayRotation = rotation;
        workerHandler.post(() -> CameraController.this.updateFaceRotation());
    }

    private void updateFaceRotation() {
        if (faceDetector != null) {
            faceDetector.putParam("rotation", Integer.valueOf(getDisplayRotation()));
        }
    }
}
