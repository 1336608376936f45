/*
 * Adds a third texture, a mask image loaded from a file path, to a GL layer, and sets its float
 * params uniform from the intensity. Mask path and intensity are stored before the program exists
 * and reapplied in onInit. The mask is decoded and uploaded on the draw thread through runOnDraw.
 * vertexBuffer must hold the third coordinate set, two floats per vertex, before onPreDraw runs.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MaskFilter2 extends GlLayer {
    private float intensity;
    private int paramsLocation;
    private String maskPath;
    private int textureId = -1;
    private int textureCoord3Location;
    private int imageTexture3Location;
    /**
     * Assigned from outside the class and read from position 0 on every draw.
     */
    ByteBuffer vertexBuffer;

    MaskFilter2() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}", RawResourceReader.readRawResource(R.raw.e));
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.paramsLocation = GLES20.glGetUniformLocation(this.programId, "params");
        this.textureCoord3Location = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate3");
        this.imageTexture3Location = GLES20.glGetUniformLocation(this.programId, "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(this.textureCoord3Location);
        // Reapplies values that were set before init, now that the uniform location is known.
        setIntensity(this.intensity);
        if (this.maskPath != null) {
            setMaskPath(this.maskPath);
        }
    }

    @Override
    public final void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        super.onPreDraw(renderFrame);
        // Rebinds the mask on every draw and points inputImageTexture3 at unit 4.
        GLES20.glEnableVertexAttribArray(this.textureCoord3Location);
        GLES20.glActiveTexture(33988);
        GLES20.glBindTexture(3553, this.textureId);
        GLES20.glUniform1i(this.imageTexture3Location, 4);
        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(this.textureCoord3Location, 2, 5126, false, 0, this.vertexBuffer);
    }

    final void setIntensity(float f) {
        this.intensity = f;
        setFloat(this.paramsLocation, f);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            // -1 marks that no texture is held, so a later load won't delete a name that is
            // already gone.
            this.textureId = -1;
        }
    }

    public final void setMaskPath(final String str) {
        this.maskPath = str;
        // Deferred to the draw thread, where GL calls can be made.
        runOnDraw(() -> loadMaskTexture(str));
    }

    private void loadMaskTexture(String str) {
        Bitmap bitmap = ImageLoader2.getInstance().loadBitmap(str, null);
        // A failed load keeps the previous mask; a successful one deletes the old texture first so
        // replacing the mask doesn't leak texture memory.
        if (bitmap != null) {
            if (this.textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            }
            this.textureId = GlShaderUtils.loadTexture(bitmap);
        }
    }
}
