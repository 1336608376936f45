/*
 * Draws through a shader, loaded from a raw resource, that samples three extra textures and reads
 * a rectangle and an intensity. The textures are an input texture id supplied from outside on unit
 * 3, a mask bitmap on unit 5 and a gradient bitmap on unit 7. Setters cache the bitmaps and the
 * region in fields and queue GL work with runOnDraw. onInit replays the cached values once uniform
 * locations exist, so setters may run before or after the program is built. onPreDraw binds the
 * three textures on every draw.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

public final class GradientMaskFilter extends GlFilter {

    private int leftTopLocation;
    private int rightBottomLocation;
    private int intensityLocation;
    private int inputTexture2Location;
    private int inputTexture3Location;
    private int gradientLocation;
    private Bitmap maskBitmap;
    private Bitmap gradientBitmap;
    /**
     * -1 means no texture yet.
     */
    private int inputTextureId = -1;
    private int maskTextureId = -1;
    private int gradientTextureId = -1;
    private PointF leftTop;
    private PointF rightBottom;
    /**
     * Sent only in onInit; no method here changes it.
     */
    private float intensity = 1.0F;

    public GradientMaskFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ResourceReader.readRawResource(R.raw.a2));
    }

    @Override
    public final void onInit() {
        super.onInit();
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
        gradientLocation = GLES20.glGetUniformLocation(programId, "gradientInputImageTexture");
        leftTopLocation = GLES20.glGetUniformLocation(programId, "leftTop");
        rightBottomLocation = GLES20.glGetUniformLocation(programId, "rightBottom");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            setMaskBitmap(maskBitmap);
        }

        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            setGradientBitmap(gradientBitmap);
        }

        if (leftTop != null && rightBottom != null) {
            setRegion(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        }

        setFloat(intensityLocation, intensity);
    }

    public final void setMaskBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one is kept. Null clears the cached bitmap
        // but leaves any uploaded texture in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        maskBitmap = bitmap;
        if (maskBitmap == null) {
            return;
        }

        runOnDraw(() -> uploadMaskTexture(bitmap));
    }

    // The mask texture is uploaded only once
    private void uploadMaskTexture(Bitmap bitmap) {
        // Later mask bitmaps are stored but never replace the first texture. A bitmap recycled
        // before the queued task runs is skipped.
        if (maskTextureId == -1) {
            if (bitmap.isRecycled()) {
                return;
            }
            GLES20.glActiveTexture(33989);
            maskTextureId = GlShaderUtils.loadTexture(bitmap);
        }
    }

    public final void setGradientBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        gradientBitmap = bitmap;
        if (gradientBitmap == null) {
            return;
        }

        runOnDraw(() -> uploadGradientTexture(bitmap));
    }

    private void uploadGradientTexture(Bitmap bitmap) {
        // Unlike the mask, the gradient texture is deleted and uploaded again on each call.
        if (gradientTextureId != -1) {
            int[] textureIdArray = new int[1];
            textureIdArray[0] = gradientTextureId;
            GLES20.glDeleteTextures(1, textureIdArray, 0);
            gradientTextureId = -1;
        }

        if (bitmap.isRecycled()) {
            return;
        }
        gradientTextureId = GlShaderUtils.loadTexture(bitmap);
    }

    private void storeInputTextureId(int textureId) {
        inputTextureId = textureId;
    }

    final void setInputTextureId(int textureId) {
        // Queued with runOnDraw rather than set at once, so the id is written by the queued task.
        runOnDraw(() -> storeInputTextureId(textureId));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both textures are deleted in one call and their ids are reset, so a later init uploads
        // them afresh. inputTextureId is not deleted because it is not created here.
        GLES20.glDeleteTextures(2, new int[]{maskTextureId, gradientTextureId}, 0);
        maskTextureId = -1;
        gradientTextureId = -1;
    }

    @Override
    public final void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        super.onPreDraw(renderFrame);
        GLES20.glActiveTexture(33987);
        // 3553 is GL_TEXTURE_2D. Each sampler uniform gets the unit number that matches its
        // glActiveTexture call: 33987, 33989 and 33991 are GL_TEXTURE3, GL_TEXTURE5 and
        // GL_TEXTURE7.
        GLES20.glBindTexture(3553, inputTextureId);
        GLES20.glUniform1i(inputTexture2Location, 3);
        GLES20.glActiveTexture(33989);
        GLES20.glBindTexture(3553, maskTextureId);
        GLES20.glUniform1i(inputTexture3Location, 5);
        GLES20.glActiveTexture(33991);
        GLES20.glBindTexture(3553, gradientTextureId);
        GLES20.glUniform1i(gradientLocation, 7);
    }

    public final void setRegion(float leftTopX, float leftTopY, float rightBottomX, float rightBottomY) {
        // The points are stored so that onInit can resend the region to a freshly built program.
        if (leftTop == null) {
            leftTop = new PointF();
        }

        if (rightBottom == null) {
            rightBottom = new PointF();
        }

        leftTop.set(leftTopX, leftTopY);
        rightBottom.set(rightBottomX, rightBottomY);
        setFloatVec2(leftTopLocation, new float[]{leftTopX, leftTopY});
        setFloatVec2(rightBottomLocation, new float[]{rightBottomX, rightBottomY});
    }
}
