/*
 * Applies face beautification and sticker overlays to camera frames through a native beautify SDK,
 * using the face detection result carried on each frame's source. passThrough rebuilds the native
 * handles whenever the frame size changes, but only after ModelLoadTask has read a raw model
 * resource on a background thread. It then packs every detected face into one flat float array and
 * runs up to two texture passes: beauty into maskTextureIds, then sticker into textureIds. A frame
 * that has no detector source, no loaded model, no valid handle or no detection result is returned
 * unchanged. The returned frame object is cached and reused while its texture, source and size
 * stay the same.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.megvii.beautify.sdk.jni.Beautify;

public final class BeautyFilter extends TextureEffect {
    Context context;
    private Beautify beautify;
    private FaceppDetector.FaceInfo[] faces;
    /**
     * Packed face buffer, reused across frames and reallocated only when the face count changes.
     */
    private float[] facePoints;
    /**
     * Size the native handles were created for; zero forces a rebuild on the next frame.
     */
    private int lastWidth = 0, lastHeight = 0;
    /**
     * Written by ModelLoadTask on a background thread and read on the render thread, hence
     * volatile; an empty array marks a load still in progress.
     */
    volatile byte[] modelData;

    @SuppressLint("StaticFieldLeak")
    final class ModelLoadTask extends AsyncTask {
        private ModelLoadTask() {
        }

        ModelLoadTask(byte b) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            // On a read failure readRawResource returns null, which lets passThrough queue another
            // load on a later frame.
            BeautyFilter.this.modelData = ResourceReader.readRawResource(BeautyFilter.this.context, R.raw.a4);
            return null;
        }
    }


    public BeautyFilter(Context context) {
        this.context = context;
        this.beautify = new Beautify();
        // Matches the 81 landmarks per face that passThrough packs into facePoints.
        this.beautify.mPointSize = 81;
    }

    @Override
    public final void release() {
        super.release();
        resetHandles();
    }

    /**
     * Zeroing the stored size makes the next passThrough recreate the handles.
     */
    private void resetHandles() {
        this.beautify.release();
        this.lastWidth = 0;
        this.lastHeight = 0;
    }

    @Override
    public final RenderPipeline.RenderFrame passThrough(RenderPipeline.RenderFrame renderFrame) {
        if (!(renderFrame.source instanceof FaceDetectorApi)) {
            return renderFrame;
        }
        ((FaceDetectorApi) renderFrame.source).reset();
        int width = renderFrame.width;
        int height = renderFrame.height;
        int mode = ((FaceDetectorApi) renderFrame.source).getMode();
        int outHeight;
        // Rebuilds only when the size changes, e.g. 720x1280 to 1080x1920; the first frame always
        // rebuilds because the stored size starts at 0.
        if (!(this.lastWidth == width && this.lastHeight == height)) {
            release();
            if (this.modelData == null) {
                // The empty array is set before the task is queued, so frames arriving while the
                // model loads don't queue a second load.
                this.modelData = new byte[0];
                new ModelLoadTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }
            // The size is not stored before this return, so each following frame comes back here
            // and retries creation until the model bytes arrive.
            if (this.modelData == null || this.modelData.length == 0) {
                return renderFrame;
            }
            try {
                this.beautify.createBeautyHandle(context, width, height, mode, this.modelData);
                this.beautify.createStickerHandle();
            } catch (Throwable th) {
                th.printStackTrace();
                DebugLog.logError(th);
            }
            // Stored even when creation threw, so a failed build is not retried until the size
            // changes; isValid then decides whether processing runs.
            this.lastWidth = width;
            this.lastHeight = height;
        }
        if (!this.beautify.isValid()) {
            return renderFrame;
        }
        // The sticker package is applied once until ready is cleared; a null resourcePath disables
        // it instead.
        if (!this.ready) {
            if (this.resourcePath == null) {
                this.beautify.disablePackage();
            } else {
                this.beautify.changePackage(this.resourcePath);
            }
            this.ready = true;
        }
        this.beautify.useFastFilter(true);
        // Output dimensions follow the transform: a mode that swaps turns a 720x1280 frame into a
        // 1280x720 output.
        boolean swapped = ImageTransform.of(mode).swapsWidthHeight();
        int outWidth = swapped ? height : width;
        if (swapped) {
            outHeight = width;
        } else {
            outHeight = height;
        }
        int textureId = renderFrame.textureId;
        if (((FaceDetectorApi) renderFrame.source).getResult() == null) {
            return renderFrame;
        }
        this.faces = ((FaceppDetector.FacppDetectResult) ((FaceDetectorApi) renderFrame.source).getResult()).faces;
        float[] points;
        if (this.faces == null || this.faces.length == 0) {
            points = null;
        } else {
            // per face: pitch, yaw, roll, track id, then 81 landmark points as x, y
            if (this.facePoints == null || this.facePoints.length != this.faces.length * 166) {
                this.facePoints = new float[(this.faces.length * 166)];
            }
            for (int faceIndex = 0; faceIndex < this.faces.length; faceIndex++) {
                int base = faceIndex * 166;
                this.facePoints[base] = this.faces[faceIndex].pitch;
                this.facePoints[base + 1] = this.faces[faceIndex].yaw;
                this.facePoints[base + 2] = this.faces[faceIndex].roll;
                this.facePoints[base + 3] = (float) this.faces[faceIndex].trackId;
                for (int pointIndex = 0; pointIndex < 81; pointIndex++) {
                    int offset = (pointIndex * 2) + (base + 4);
                    this.facePoints[offset] = this.faces[faceIndex].landmarks[pointIndex].x;
                    this.facePoints[offset + 1] = this.faces[faceIndex].landmarks[pointIndex].y;
                }
            }
            points = this.facePoints;
        }
        boolean enabled = false;
        // Beauty runs only with at least one face and a non-zero intensity, level, face lift or
        // eye enlarging.
        if (points != null && (this.intensity > 0.0f || this.level > 0.0f || this.faceLift > 0.0f || this.eyeEnlarge > 0.0f)) {
            enabled = true;
        }
        if (enabled) {
            // Created once, at the output size of the first frame that runs beauty.
            if (this.maskTextureIds == null) {
                this.maskTextureIds = createTexture(outWidth, outHeight);
            }
            this.beautify.setBeautyParam(1, this.intensity);
            this.beautify.setBeautyParam(2, this.level);
            this.beautify.setBeautyParam(3, this.eyeEnlarge);
            this.beautify.setBeautyParam(4, this.faceLift);
            this.beautify.beautyProcessTexture(textureId, this.maskTextureIds[0], points, outWidth, outHeight, mode);
            // Beauty output becomes the input of the sticker pass, so stickers draw on the
            // beautified image.
            textureId = this.maskTextureIds[0];
        }
        // The sticker pass runs whenever a package path is set, even with no faces, in which case
        // points is null.
        if (this.resourcePath == null) {
            enabled = false;
        } else {
            enabled = true;
        }
        if (enabled) {
            if (this.textureIds == null) {
                this.textureIds = createTexture(outWidth, outHeight);
            }
            // A result of -1 keeps the previous texture as the output.
            if (this.beautify.stickerProcessTexture(textureId, this.textureIds[0], points, outWidth, outHeight, mode) != -1) {
                textureId = this.textureIds[0];
            }
        }
        RenderPipeline input = renderFrame.source;
        // When neither pass produced output, the input size is reported, undoing any width/height
        // swap.
        if (textureId == renderFrame.textureId) {
            outWidth = width;
            outHeight = height;
        }
        // Reusing the cached frame avoids allocating a new one per frame while nothing has
        // changed.
        if (this.inputFrame == null || this.inputFrame.textureId != textureId || this.inputFrame.source != input || this.inputFrame.width != outWidth || this.inputFrame.height != outHeight) {
            this.inputFrame = new RenderPipeline.RenderFrame(input, textureId, outWidth, outHeight);
        }
        return this.inputFrame;
    }
}
