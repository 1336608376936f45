package com.tormerio.feature.applock.lockscreen;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priledor.style.picscollage.AppLockProvider;
import com.tormerio.feature.applock.intruderselfie.IntruderPhotoManager;

/**
 * A small hidden preview for the front camera. Once shown (after setIntrudePackageName) it takes
 * one photo of whoever is holding the phone, stores it as an intruder selfie of that package and
 * tells the listener; any camera failure goes to onCaptureFailed.
 */
public class SnapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PhotoTakenListener {
        void onPhotoTaken();

        void onCaptureFailed();
    }

    private PhotoTakenListener photoTakenListener;
    private String intrudePackageName;
    private Camera camera;

    public SnapSurfaceView(Context context) {
        this(context, null);
    }

    public SnapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPhotoTakenListener(PhotoTakenListener listener) {
        this.photoTakenListener = listener;
    }

    public void setIntrudePackageName(String packageName) {
        this.intrudePackageName = packageName;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (intrudePackageName == null) {
            return;
        }
        try {
            camera = openFrontCamera();
            if (camera == null) {
                onFailed();
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    String path = data == null ? null : IntruderPhotoManager.getInstance().savePhoto(intrudePackageName, data);
                    releaseCamera();
                    if (path == null) {
                        onFailed();
                        return;
                    }
                    AppLockProvider.setNewIntruderPhoto(true);
                    if (photoTakenListener != null) {
                        photoTakenListener.onPhotoTaken();
                    }
                }
            });
        } catch (Exception e) {
            releaseCamera();
            onFailed();
        }
    }

    private Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return null;
    }

    private void onFailed() {
        if (photoTakenListener != null) {
            photoTakenListener.onCaptureFailed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
