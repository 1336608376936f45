/*
 * Produces rotated camera preview frames from a GL external texture and reports face-detection
 * results in the same orientation. The constructor derives the preview size and one rotation and
 * mirror transform from the camera's orientation, facing and display rotation. nextFrame lazily
 * builds the texture, SurfaceTexture and callback thread on its first call, then latches the
 * newest camera image and renders it through that transform. Output size, face results and getMode
 * reuse the same transform as well. release tears down the GL objects and stops face detection; a
 * later nextFrame would build them again.
 */
package com.priledor.style.picscollage;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public final class CameraSurfaceTextureSource extends RenderPipeline implements FaceDetectorApi {
    private final CameraController cameraInfo;
    private final FrameRenderer renderer = new FrameRenderer();

    private int previewWidth;
    private int previewHeight;
    /**
     * Combined rotation and mirror applied to every frame and to face results; fixed at
     * construction.
     */
    private ImageTransform rotation;
    private SurfaceTexture surfaceTexture;
    private RenderFrame frame;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private HandlerThread frameThread;
    private Handler frameHandler;

    public CameraSurfaceTextureSource(CameraController cameraController,
                                      SurfaceTexture.OnFrameAvailableListener frameListener) {
        cameraInfo = cameraController;
        Camera.Parameters parameters = cameraController.getParameters();
        // Without camera parameters, construction stops here, leaving the preview size at zero and
        // the rotation and listener unset.
        if (parameters == null) return;
        this.frameListener = frameListener;
        Camera.Size previewSize = parameters.getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        int rotate = ScreenUtils4.getDisplayRotation();
        // Back cameras turn the display rotation the opposite way before it is added to the sensor
        // orientation. For example, a back camera with orientation 90 on a display rotated 90
        // gives 270, so 90 + 270 = 360 is passed to create, while a front camera keeps 90 and is
        // mirrored.
        if (!cameraController.isFrontFacing) rotate = (360 - rotate);
        rotate %= 360;
        rotation = ImageTransform.create(cameraController.cameraOrientation + rotate)
                .withMirror(cameraController.isFrontFacing ? 1 : 0);
    }

    @Override
    public final RenderFrame nextFrame() {
        // All GL calls here run on the caller's thread, so the first nextFrame must be made where
        // the rendering GL context is current.
        if (surfaceTexture == null) {
            //init surface texture
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // A dedicated looper thread lets frame-available callbacks arrive off the render
            // thread on API 21 and later.
            frameThread = new HandlerThread("frame-refresh");
            frameThread.start();
            frameHandler = new Handler(frameThread.getLooper());
            surfaceTexture = new SurfaceTexture(textures[0]);
            //register callback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceTexture.setOnFrameAvailableListener(frameListener, frameHandler);
            } else {
                surfaceTexture.setOnFrameAvailableListener(frameListener);
            }
            //start preview
            cameraInfo.setPreviewTexture(surfaceTexture);
            cameraInfo.startPreview();
            //init output frame
            frame = new RenderFrame(this, textures[0], previewWidth, previewHeight);
        }
        try {
            // Latches the newest camera image into the texture; a runtime failure is only logged,
            // and the render below uses whatever the texture already holds.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            DebugLog.logError(e);
        }
        // The transform is assigned before each render because the renderer reads it during
        // render.
        renderer.transform = this.rotation;
        return this.renderer.render(frame);
    }

    @Override
    public int getOutputWidth() {
        // When the transform swaps axes, for example a 640x480 preview turned a quarter turn, the
        // output is reported as 480 wide and 640 high.
        return rotation.swapsWidthHeight() ? previewHeight : previewWidth;
    }

    @Override
    public int getOutputHeight() {
        return rotation.swapsWidthHeight() ? previewWidth : previewHeight;
    }

    @Override
    public void release() {
        // The GL objects only exist after a first nextFrame, so this guard lets release run before
        // any frame; the renderer and face detection are stopped either way.
        if (surfaceTexture != null) {
            GLES20.glDeleteTextures(1, new int[]{frame.textureId}, 0);
            surfaceTexture.release();
            surfaceTexture = null;
            frame = null;
            frameThread.quitSafely();
            frameThread = null;
            frameHandler = null;
        }
        renderer.release();
        cameraInfo.stopFaceDetection();
    }

    @Override
    public void reset() {
        cameraInfo.initFaceDetection(AppContext.get());
    }

    @Override
    public FilterEngine.DetectResult getResult() {
        if (cameraInfo.lastFaceResult != null && cameraInfo.lastFaceResult.getFaceCount() != 0) {
            // Only results with at least one face are mapped into the rotated frame's coordinates;
            // a null or empty result is returned unchanged.
            return cameraInfo.lastFaceResult.transformResult(rotation, previewWidth, previewHeight,
                    cameraInfo.getDisplayRotation(),
                    cameraInfo.cameraOrientation,
                    cameraInfo.isFrontFacing
            );
        }
        return cameraInfo.lastFaceResult;
    }

    @Override
    public int getMode() {
        // Undoing the frame transform and then applying the display rotation, mirrored for front
        // cameras, gives the rotation between the delivered frames and the screen, which is
        // returned.
        ImageTransform facingTransform = ImageTransform.create(cameraInfo.getDisplayRotation())
                .withMirror(cameraInfo.isFrontFacing ? 1 : 0);
        return rotation.inverse().combine(facingTransform).rotation;
    }
}
