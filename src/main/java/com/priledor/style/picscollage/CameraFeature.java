/*
 * Opens a camera through a CameraController, configures it, and then manages torch flash, exposure
 * compensation and tap-to-focus; subclasses supply hooks for parameter tweaks, preparation and
 * teardown. start asks the controller to open the camera held in state. The open result, delivered
 * on the main thread, drives configure, which reads the parameters, fills in the support flags and
 * applies them. Later user actions read the current parameters, change one aspect and write them
 * back asynchronously, and a tap focus schedules a return to the previous focus mode five seconds
 * after focusing completes.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that opens the camera and manages flash, exposure and focus.
 */
public abstract class CameraFeature {
    public interface ReadyListener { void onSettingsApplied(); }
    public interface FocusListener {
        void onFocusPosition(float x, float y);
        void onFocusMove(boolean moving);
    }

    /**
     * Called after setParameters has been queued; controller work posted from here runs after
     * those parameters, since the worker handles tasks in order.
     */
    abstract void onPrepare();
    /**
     * Receives parameters already set for flash, before they are applied, so subclasses can add
     * their own changes.
     */
    abstract void adjustParameters(Camera.Parameters params);
    abstract void onStop();

    public ReadyListener readyListener;
    public FocusListener focusListener;
    public boolean exposureSupported;
    public boolean flashSupported = false;

    public CameraFeature(CameraController cc) {
        this.cameraController = cc;
    }

    public static final class CameraState implements Cloneable {
        private int cameraId = 0;
        public static int getCameraId(CameraState s) { return s.cameraId; }
        public static int setCameraId(CameraState s, int v) { return (s.cameraId = v); }
        private boolean flashOn = false;
        public static boolean isFlashOn(CameraState s) { return s.flashOn; }

        private CameraState() {
            try {
                // Scans from the highest index down and keeps the first front camera found, so the
                // highest-numbered front camera wins; with none found, id 0 stays.
                for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final Object clone() {
            try {
                return (CameraState) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public CameraState state = new CameraState();

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between an auto-focus start (continuous or tap) and its completion; stop uses it to
     * decide whether to cancel.
     */
    private boolean focusing;
    public CameraController cameraController;
    /**
     * Focus mode in use before the last tap, restored by restoreFocusParameters.
     */
    private String savedFocusMode;
    private Runnable resetFocusRunnable = () -> CameraFeature.this.restoreFocusParameters();

    public final void start() {
        requestCameraAndSetup();
    }

    public final void requestCameraAndSetup() {
        cameraController.openCamera(
                CameraState.getCameraId(state),
                success -> CameraFeature.this.configure(success));
    }

    private void configure(boolean cameraOpened) {
        // A failed open leaves the flags unchanged and calls no hooks or listener.
        if (!cameraOpened) return;
        Camera.Parameters params = cameraController.getParameters();
        if (params == null) return;
        if (ShutterSoundSettings.isShutterSoundDisabled()) {
            cameraController.disableShutterSound();
        }
        setupFocusCallback();
        // Flash counts as supported only if torch mode is listed; other flash modes are ignored.
        flashSupported = params.getSupportedFlashModes() != null &&
                params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
        params.setFlashMode(flashSupported && CameraState.isFlashOn(state) ?
                Camera.Parameters.FLASH_MODE_TORCH :
                Camera.Parameters.FLASH_MODE_OFF);
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        // Exposure needs a range spanning zero on both sides, because setExposure maps 50 percent
        // to compensation 0.
        exposureSupported = min < 0 && max > 0;
        adjustParameters(params);
        cameraController.setParameters(params);
        onPrepare();
        if (readyListener != null) readyListener.onSettingsApplied();
    }

    public final void setupFocusCallback() {
        cameraController.setAutoFocusMoveCallback(
                (start, camera) -> CameraFeature.this.onAutoFocusMove(start, camera));
    }

    /**
     * Runs on the controller's worker thread; listener calls are moved to the main thread through
     * handler.
     */
    private void onAutoFocusMove(boolean start, Camera camera) {
        if (start) {
            focusing = true;
            handler.post(() -> CameraFeature.this.notifyFocusStart());
        } else if (focusing) {
            focusing = false;
            // After one start/stop cycle the move callback is removed, so only the first
            // continuous-focus sweep is reported until setupFocusCallback runs again.
            cameraController.setAutoFocusMoveCallback(null);
            handler.post(() -> CameraFeature.this.notifyFocusEnd());
        }
    }

    private void notifyFocusStart() {
        if (focusListener != null) focusListener.onFocusPosition(0.5f, 0.5f);
    }

    private void notifyFocusEnd() {
        if (focusListener != null) focusListener.onFocusMove(false);
    }

    /**
     * Cancels the pending focus restore, then any running focus, and calls onStop before release
     * so the subclass tears down while the camera is still open.
     */
    public final void stop() {
        flashSupported = false;
        exposureSupported = false;
        handler.removeCallbacks(resetFocusRunnable);
        if (focusing) {
            focusing = false;
            cameraController.cancelAutoFocus();
            if (focusListener != null) focusListener.onFocusMove(false);
        }
        onStop();
        cameraController.release();
    }

    public final void setExposure(int percent) {
        if (!exposureSupported) return;
        Camera.Parameters params = cameraController.getParameters();
        if (params == null) return;
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        // Maps 0..100 onto min..max with 50 at 0. With min -12 and max 12, 0 gives -12, 50 gives
        // 0, 75 gives 75*12/50 - 12 = 6, and 100 gives 12.
        int result = percent <= 50 ?
                percent * (0 - min) / 50 + min :
                percent * max / 50 - max;
        params.setExposureCompensation(result);
        cameraController.setParameters(params);
    }

    public final void toggleFlash() {
        // The stored choice flips even when parameters can't be read, so it takes effect at the
        // next configure.
        state.flashOn = !CameraState.isFlashOn(state);
        Camera.Parameters params = cameraController.getParameters();
        if (params != null) {
            params.setFlashMode(
                    CameraState.isFlashOn(state) && flashSupported ?
                            Camera.Parameters.FLASH_MODE_TORCH :
                            Camera.Parameters.FLASH_MODE_OFF);
            cameraController.setParameters(params);
        }
    }

    public final void focusAt(float x, float y) {
        Camera.Parameters params = cameraController.getParameters();
        if (params == null) return;
        if (!params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) return;
        cameraController.cancelAutoFocus();
        // Maps screen fractions in 0..1 to the camera's -1000..1000 area coordinates.
        int focusX = Float.valueOf(2000.0f * x - 1000.0f).intValue();
        // Example: a tap at (0.5, 0.5) gives focus (0, 0) and a square from (-50, -50) to (50,
        // 50). A tap at (1, 0) gives (1000, -1000) and, after clamping, the square (-1000, -1000,
        // -950, -950).
        int focusY = Float.valueOf(2000.0f * y - 1000.0f).intValue();
        // Screen coordinates are rotated into the camera's focus-area space
        Rect rect = new Rect(
                Math.max(focusY - 50, -1000),
                Math.max(-focusX - 50, -1000),
                Math.min(focusY + 50, 1000),
                Math.min(-focusX + 50, 1000)
        );
        // Focus areas are set only when the camera supports at least one; the switch to auto mode
        // applies either way.
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<>(1);
            areas.add(new Camera.Area(rect, 1000));
            params.setFocusAreas(areas);
        }
        // Records the previous mode only when it isn't already auto, so repeated taps keep the
        // original mode instead of auto.
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
            savedFocusMode = params.getFocusMode();
        }
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        cameraController.setParameters(params);
        focusing = true;
        if (focusListener != null) focusListener.onFocusPosition(x, y);
        cameraController.autoFocus(
                success -> CameraFeature.this.onFocusComplete(success));
    }

    private void onFocusComplete(boolean success) {
        // Runs on the controller's worker thread, since the camera delivers the focus result
        // there.
        focusing = false;
        if (focusListener != null) {
            handler.post(() -> CameraFeature.this.notifyFocusRestored());
            cameraController.setAutoFocusMoveCallback(null);
        }
        handler.removeCallbacks(resetFocusRunnable);
        // Any earlier pending restore is replaced, so the restore happens 5000 ms after the latest
        // focus completion.
        handler.postDelayed(resetFocusRunnable, 5000L);
    }

    private void notifyFocusRestored() {
        focusListener.onFocusMove(false);
    }

    /**
     * Clears the tap's areas and returns to the saved mode; with no mode saved, focus stays in
     * auto.
     */
    private void restoreFocusParameters() {
        Camera.Parameters params = cameraController.getParameters();
        if (params == null) return;
        params.setFocusAreas(null);
        params.setMeteringAreas(null);
        if (savedFocusMode != null) params.setFocusMode(savedFocusMode);
        cameraController.setParameters(params);
    }

    public final void setFaceListener(CameraController.FaceListener listener) {
        cameraController.faceListener = listener;
    }
}
