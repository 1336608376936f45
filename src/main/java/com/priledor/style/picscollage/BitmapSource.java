package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Frames from a bitmap: the bitmap is uploaded to a texture on the GL thread at the first frame
 * after it is set, and every frame is that texture at the bitmap's size.
 */
public class BitmapSource extends RenderPipeline {
    protected Bitmap bitmap;
    private int textureId = -1;
    private boolean dirty = true;

    public BitmapSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** False when bitmap is the one already shown. */
    public synchronized boolean setBitmap(Bitmap bitmap) {
        if (this.bitmap == bitmap) {
            return false;
        }
        this.bitmap = bitmap;
        dirty = true;
        return true;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public synchronized RenderFrame nextFrame() {
        if (bitmap == null) {
            return null;
        }
        if (dirty || textureId == -1) {
            deleteTexture();
            textureId = GlShaderUtils.loadTexture(bitmap);
            dirty = false;
        }
        return new RenderFrame(this, textureId, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public synchronized int getOutputWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    @Override
    public synchronized int getOutputHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /** Frees the texture; call on the GL thread. */
    @Override
    public synchronized void release() {
        deleteTexture();
        dirty = true;
    }

    private void deleteTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
