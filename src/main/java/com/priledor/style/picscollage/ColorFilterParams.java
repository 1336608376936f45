package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a picture (a sticker, a watermark, a cut-out) over the frame inside a quad: the quad's
 * four corners (top-left, top-right, bottom-right, bottom-left) are x,y pairs in fractions of the
 * frame, y down. intensity is the picture's opacity.
 */
public class ColorFilterParams extends GlFilter {

    private static final String OVERLAY_VERTEX = "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate;\n}";
    private static final String OVERLAY_FRAGMENT = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float intensity;\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(color.rgb, color.a * intensity);\n}";
    /** Picture corners in strip order: top-left, top-right, bottom-left, bottom-right. */
    private static final float[] PICTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public float intensity = 1.0f;
    public Bitmap bitmap;
    private float[] coordinates = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
    private int overlayProgram;
    private int bitmapTexture = -1;
    private Bitmap uploadedBitmap;
    private int overlayTexture = -1;
    private final FloatBuffer quadBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer pictureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public ColorFilterParams() {
        super();
        pictureBuffer.put(PICTURE_COORDS).position(0);
    }

    /** The same picture, quad and intensity as other. */
    public ColorFilterParams(ColorFilterParams other) {
        this();
        intensity = other.intensity;
        bitmap = other.bitmap;
        coordinates = other.coordinates.clone();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCoordinates(float[] coordinates) {
        this.coordinates = coordinates.clone();
    }

    public float[] getCoordinates() {
        return coordinates.clone();
    }

    /** Image pixels to fractions of the image: x / width, y / height. */
    public static void normalize(float[] src, float[] dst, int width, int height) {
        for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2) {
            dst[i] = src[i] / width;
            dst[i + 1] = src[i + 1] / height;
        }
    }

    /** Fractions of the image to image pixels. */
    public static void denormalize(float[] src, float[] dst, int width, int height) {
        for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2) {
            dst[i] = src[i] * width;
            dst[i + 1] = src[i + 1] * height;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayProgram = GlShaderUtils.loadProgram(OVERLAY_VERTEX, OVERLAY_FRAGMENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = -1;
        }
        uploadedBitmap = null;
        GLES20.glDeleteProgram(overlayProgram);
    }

    /** The frame with the picture whose texture is pictureTexture drawn over it. */
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame frame, int pictureTexture) {
        overlayTexture = pictureTexture;
        try {
            return super.render(frame);
        } finally {
            overlayTexture = -1;
        }
    }

    @Override
    public void draw(RenderPipeline.RenderFrame renderFrame) {
        super.draw(renderFrame);
        int texture = overlayTexture;
        if (texture == -1) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            if (bitmap != uploadedBitmap) {
                if (bitmapTexture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
                }
                bitmapTexture = GlShaderUtils.loadTexture(bitmap);
                uploadedBitmap = bitmap;
            }
            texture = bitmapTexture;
        }
        float[] c = coordinates;
        // Frame textures keep the image's first row at y 0, so fraction y maps to 2y - 1.
        float[] quad = {
                c[0] * 2 - 1, c[1] * 2 - 1,
                c[2] * 2 - 1, c[3] * 2 - 1,
                c[6] * 2 - 1, c[7] * 2 - 1,
                c[4] * 2 - 1, c[5] * 2 - 1};
        quadBuffer.clear();
        quadBuffer.put(quad).position(0);
        pictureBuffer.position(0);
        GLES20.glUseProgram(overlayProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int position = GLES20.glGetAttribLocation(overlayProgram, "position");
        int texCoord = GLES20.glGetAttribLocation(overlayProgram, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, pictureBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(overlayProgram, "inputImageTexture"), 2);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(overlayProgram, "intensity"), intensity);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
