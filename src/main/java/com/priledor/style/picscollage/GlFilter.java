package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * A shader pass that by default copies the frame, turned and mirrored by transform (a quarter
 * turn swaps the output's width and height). Subclasses bring their own shaders.
 */
public class GlFilter extends GlLayer {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    public ImageTransform transform = ImageTransform.NORMAL;

    public GlFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        textureCoords = transform.getTextureCoords();
        super.onPreDraw(renderFrame);
    }

    @Override
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        if (transform.swapsWidthHeight()) {
            renderFrame = new RenderPipeline.RenderFrame(renderFrame.source, renderFrame.textureId,
                    renderFrame.height, renderFrame.width);
        }
        return super.render(renderFrame);
    }

    protected final void setFloatVec4(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, values, 0));
    }
}
