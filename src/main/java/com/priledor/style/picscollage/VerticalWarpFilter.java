/*
 * Stretches a horizontal band of the image vertically. The shader maps each output row back to a
 * source row piecewise linearly, so the band between topRatio and bottomRatio appears between
 * resultTop and resultBottom, with the areas above and below squeezed to fit. zoomAmount sets a
 * factor of 1 + abs(topRatio - bottomRatio) / 2 * zoomAmount. That factor shrinks the result
 * positions and enlarges outputHeight when the output size is set. onInit finds the four uniforms,
 * and onPreDraw recomputes and uploads them on every draw.
 */
package com.priledor.style.picscollage;

import android.opengl.GLES20;
import android.util.Pair;

public final class VerticalWarpFilter extends GlFilter {

    private int topLocation;
    private int bottomLocation;
    private int resultTopLocation;
    private int resultBottomLocation;
    public float topRatio = 0.35F;
    public float bottomRatio = 0.65F;
    /**
     * A value of 0 gives a factor of 1, which makes resultTop and resultBottom equal the ratios
     * and turns the mapping into the identity.
     */
    public float zoomAmount = 0.0F;

    public VerticalWarpFilter() {
        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform highp float top;\n" +
                        "uniform highp float bottom;\n" +
                        "uniform highp float resultTop;\n" +
                        "uniform highp float resultBottom;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    highp vec2 tempCoordinate = textureCoordinate;\n" +
                        "    if (textureCoordinate.y < resultTop) {\n" +
                        "        tempCoordinate.y = textureCoordinate.y * top / resultTop;\n" +
                        "        gl_FragColor = texture2D(inputImageTexture, tempCoordinate);\n" +
                        "    } else if (textureCoordinate.y < resultBottom) {\n" +
                        "        tempCoordinate.y = (textureCoordinate.y - resultBottom) * (top - bottom) / (resultTop - resultBottom) + bottom;\n" +
                        "        gl_FragColor = texture2D(inputImageTexture, tempCoordinate);\n" +
                        "    } else {\n" +
                        "        tempCoordinate.y = (textureCoordinate.y - 1.0) * (bottom - 1.0) / (resultBottom - 1.0) + 1.0;\n" +
                        "        gl_FragColor = texture2D(inputImageTexture, tempCoordinate);\n" +
                        "    }" +
                        "}");
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.topLocation = GLES20.glGetUniformLocation(this.programId, "top");
        this.bottomLocation = GLES20.glGetUniformLocation(this.programId, "bottom");
        this.resultTopLocation = GLES20.glGetUniformLocation(this.programId, "resultTop");
        this.resultBottomLocation = GLES20.glGetUniformLocation(this.programId, "resultBottom");
    }

    @Override
    public final void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        super.onPreDraw(renderFrame);
        GLES20.glUniform1f(this.topLocation, this.topRatio);
        GLES20.glUniform1f(this.bottomLocation, this.bottomRatio);
        GLES20.glUniform1f(this.resultTopLocation, this.getResultTop());
        GLES20.glUniform1f(this.resultBottomLocation, this.getResultBottom());
    }

    // The output is stretched vertically by the zoom factor
    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The int cast truncates, so with the default ratios and zoomAmount 1 a height of 1000
        // becomes 1000 * 1.15 = 1150. This runs only on size changes, while onPreDraw reads
        // zoomAmount on every draw. A later zoom change therefore alters the mapping but not the
        // height until the size is set again.
        this.outputHeight = (int) ((float) this.outputHeight * (this.getRangeHalf() * this.zoomAmount + 1.0F));
    }

    /**
     * Returns resultTop and resultBottom as computed from the current fields.
     */
    public final Pair<Float, Float> isInitialized() {
        return new Pair<>(this.getResultTop(), this.getResultBottom());
    }

    /**
     * Returns the same stretch factor used for outputHeight and the result positions.
     */
    public final float releaseFramebuffers() {
        return this.getRangeHalf() * this.zoomAmount + 1.0F;
    }

    /**
     * With the defaults and zoomAmount 1, the factor is 1.15, resultTop is 0.35 / 1.15 = 0.304 and
     * resultBottom is 1 - 0.35 / 1.15 = 0.696. Measured against the 1.15-times height, the top and
     * bottom bands keep their pixel size. The middle band grows from 0.30 to about 0.45 of the
     * original height, which is 1 + zoomAmount / 2 times its size.
     */
    private float getResultTop() {
        return this.topRatio / (this.getRangeHalf() * this.zoomAmount + 1.0F);
    }

    private float getResultBottom() {
        return 1.0F - (1.0F - this.bottomRatio) / (this.getRangeHalf() * this.zoomAmount + 1.0F);
    }

    private float getRangeHalf() {
        return Math.abs(this.topRatio - this.bottomRatio) * 0.5F;
    }
}
