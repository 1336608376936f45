package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * Scales the frame's alpha by ratio: 1 keeps it, 0.5 makes it half transparent.
 */
public final class RatioFilter extends GlFilter {
    private int ratioLocation;
    private float ratio;

    public RatioFilter() {
        this(1.0f);
    }

    public RatioFilter(float ratio) {
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform lowp float ratio;\n"
                + "void main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(color.rgb, color.a * ratio);\n}");
        this.ratio = ratio;
    }

    @Override
    public void onInit() {
        super.onInit();
        ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
        setRatio(ratio);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        setFloat(ratioLocation, ratio);
    }
}
