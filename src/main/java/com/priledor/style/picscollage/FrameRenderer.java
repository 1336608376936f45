package com.priledor.style.picscollage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The first pass of the camera pipeline: draws the camera's external (OES) texture into an
 * ordinary texture, turned and mirrored by transform, so the filters after it read a plain 2D
 * frame the right way up.
 */
public final class FrameRenderer extends GlFilter {

    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n \nuniform samplerExternalOES inputImageTexture;\n \n"
            + "void main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    public FrameRenderer() {
        super(NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    @Override
    public void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        super.onPreDraw(renderFrame);
        // The input is the camera's external texture, not a 2D one.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, renderFrame.textureId);
    }

    public void release() {
        destroy();
    }
}
