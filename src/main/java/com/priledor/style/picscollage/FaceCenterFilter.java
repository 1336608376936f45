/*
 * Feeds the first detected face's position to a shader loaded from a raw resource. When a frame
 * comes from a FaceDetectorApi, render reads its detection result and turns the face rectangle
 * into a normalized center and a squared radius. It writes these, with a hasFace flag, to uniforms
 * before drawing. onInit looks up the uniform locations and pushes the cached values, so a new
 * program starts with the last known face.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.sensetime.stmobile.model.STHumanAction;

final class FaceCenterFilter extends GlLayer {

    private int centerLocation;
    private int radiusSquareLocation;
    private int hasFaceLocation;
    /**
     * Cached in Java so onInit can resend them; they keep the last face when a frame brings no
     * usable rectangle or comes from another source.
     */
    private float[] center = new float[2];
    private boolean hasFace = false;
    private float radiusSquare;

    FaceCenterFilter() {
        super(ResourceReader.readRawResource(R.raw.m));
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.centerLocation = GLES20.glGetUniformLocation(this.programId, "center");
        this.radiusSquareLocation = GLES20.glGetUniformLocation(this.programId, "radiusSquare");
        this.hasFaceLocation = GLES20.glGetUniformLocation(this.programId, "hasFace");
        this.updateUniforms();
    }

    private void updateUniforms() {
        this.setFloatArray(this.centerLocation, this.center);
        this.setFloat(this.radiusSquareLocation, this.radiusSquare);
        this.setFloat(this.hasFaceLocation, this.hasFace ? 1F : 0F);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        // Frames from other sources are drawn with whatever face uniforms were last set.
        if (!(renderFrame.source instanceof FaceDetectorApi)) {
            return super.render(renderFrame);
        } else {
            int imageWidth = renderFrame.width;
            int imageHeight = renderFrame.height;

            FaceDetectorApi faceDetector = (FaceDetectorApi) renderFrame.source;
            faceDetector.reset();
            FilterEngine.DetectResult detectResult = faceDetector.getResult();
            // Only the first face is used, and the result type decides which detector's accessor
            // supplies its rectangle.
            if (detectResult != null && detectResult.getFaceCount() != 0) {
                Rect faceRect;
                if (detectResult instanceof FaceppDetector.FacppDetectResult) {
                    faceRect = ((FaceppDetector.FacppDetectResult) detectResult).faces[0].getBoundingRect();
                } else {
                    faceRect = ((STHumanAction) detectResult).getMobileFaces()[0].getRect().getRect();
                }

                if (faceRect != null) {
                    this.hasFace = true;
                    if (detectResult instanceof FaceppDetector.FacppDetectResult) {
                        faceRect = ((FaceppDetector.FacppDetectResult) detectResult).faces[0].getBoundingRect();
                    } else {
                        faceRect = ((STHumanAction) detectResult).getMobileFaces()[0].getRect().getRect();
                    }

                    // Pixel edges are divided by the frame size. For a 1000x800 frame and a rect
                    // with left 300, right 500, top 200 and bottom 600, the edges become 0.3, 0.5,
                    // 0.25 and 0.75. That gives a center of (0.4, 0.5), half sizes of 0.1 and
                    // 0.25, and a radiusSquare of 0.1 * 0.1 = 0.01.
                    float faceLeftNorm = (float) faceRect.left / imageWidth;
                    float faceRightNorm = (float) faceRect.right / imageWidth;
                    float faceTopNorm = (float) faceRect.top / imageHeight;
                    float faceBottomNorm = (float) faceRect.bottom / imageHeight;

                    this.center[0] = (faceLeftNorm + faceRightNorm) / 2F;
                    this.center[1] = (faceTopNorm + faceBottomNorm) / 2F;

                    float faceWidth = Math.abs(faceRightNorm - faceLeftNorm) / 2F;
                    float faceHeight = Math.abs(faceBottomNorm - faceTopNorm) / 2F;

                    // The smaller half size is used, so the circle fits inside the face box on
                    // both axes.
                    this.radiusSquare = Math.min(faceWidth, faceHeight);
                    this.radiusSquare *= this.radiusSquare;

                    this.updateUniforms();
                }
            } else {
                // A missing face clears the flag but leaves the old center and radius in place.
                this.hasFace = false;
                this.updateUniforms();
            }

            return super.render(renderFrame);
        }
    }
}
