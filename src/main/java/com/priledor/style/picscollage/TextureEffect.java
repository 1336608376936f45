package com.priledor.style.picscollage;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A face effect drawn on the camera's texture: the beauty intensity and level, and the sticker
 * package (resourcePath) it draws, into textures of its own. A frame it cannot process passes
 * through unchanged.
 */
public abstract class TextureEffect implements ImageFilter2 {

    /** Beauty intensity. */
    protected float intensity;
    /** Beauty (whitening) level. */
    protected float level;
    /** Face slimming (face lift) amount. */
    protected float faceLift;
    /** Eye enlarging amount. */
    protected float eyeEnlarge;
    /** The sticker package drawn over faces, or null for none. */
    protected String resourcePath;
    /** False until the current resourcePath has been handed to the renderer. */
    protected boolean ready;
    protected int[] textureIds;
    protected int[] maskTextureIds;
    /** The last frame handed on. */
    protected RenderPipeline.RenderFrame inputFrame;

    /** The face effect of this app (Megvii beautify). */
    public static TextureEffect create(Context context) {
        return new BeautyFilter(context);
    }

    public abstract RenderPipeline.RenderFrame passThrough(RenderPipeline.RenderFrame renderFrame);

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFaceLift(int faceLift) {
        this.faceLift = faceLift;
    }

    public void setEyeEnlarge(int eyeEnlarge) {
        this.eyeEnlarge = eyeEnlarge;
    }

    /** Draws this sticker package from the next frame on; null draws none. */
    public void setResourcePath(String path) {
        this.resourcePath = path;
        this.ready = false;
    }

    @Override
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        return passThrough(renderFrame);
    }

    @Override
    public void destroy() {
        release();
    }

    /** Frees the textures; they are made again when needed. */
    public void release() {
        deleteTextures(textureIds);
        deleteTextures(maskTextureIds);
        textureIds = null;
        maskTextureIds = null;
        inputFrame = null;
        ready = false;
    }

    private static void deleteTextures(int[] ids) {
        if (ids != null) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
    }

    /** One RGBA texture of the given size, ready to draw into. */
    protected static int[] createTexture(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids;
    }
}
