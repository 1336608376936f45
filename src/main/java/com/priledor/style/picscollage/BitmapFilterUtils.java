package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs a filter over a bitmap off screen: a pbuffer GL context on the calling thread renders the
 * bitmap through the filter, and the result is read back into a new bitmap of the same size.
 */
public final class BitmapFilterUtils {

    private BitmapFilterUtils() {
    }

    public static boolean isGlSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * The bitmap after filter; a null filter gives a copy. Throws IllegalStateException when no
     * GL context can be made.
     */
    public static Bitmap applyFilter(Bitmap bitmap, ImageFilter2 filter) {
        if (filter == null) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("No EGL display");
        }
        int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            EGL14.eglTerminate(display);
            throw new IllegalStateException("No EGL config");
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        try {
            if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new IllegalStateException("No EGL context");
            }
            int texture = GlShaderUtils.loadTexture(bitmap);
            RenderPipeline.RenderFrame out = filter.render(new RenderPipeline.RenderFrame(null, texture, width, height));
            int[] frameBuffer = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, out.textureId, 0);
            ByteBuffer pixels = ByteBuffer.allocateDirect(out.width * out.height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, out.width, out.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            filter.destroy();
            Bitmap result = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.ARGB_8888);
            pixels.rewind();
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
