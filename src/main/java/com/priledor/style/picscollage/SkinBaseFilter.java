package com.priledor.style.picscollage;

/**
 * The base pass of skin smoothing: each pixel is averaged with its neighbours in a ring, each
 * weighted by how close its colour is, so flat skin is smoothed while edges stay sharp.
 */
public final class SkinBaseFilter extends ProgramSource {

    public SkinBaseFilter() {
        super(GlFilter.NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform highp float texelWidthOffset;\n"
                + "uniform highp float texelHeightOffset;\n"
                + "void main()\n{\n"
                + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec2 stepSize = vec2(texelWidthOffset, texelHeightOffset) * 4.0;\n"
                + "    vec3 sum = center.rgb;\n"
                + "    float total = 1.0;\n"
                + "    for (int i = 0; i < 8; i++) {\n"
                + "        float a = float(i) * 0.785398;\n"
                + "        vec2 offset = vec2(cos(a), sin(a)) * stepSize;\n"
                + "        vec3 sample = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n"
                + "        float w = max(0.0, 1.0 - distance(sample, center.rgb) * 4.0);\n"
                + "        sum += sample * w;\n"
                + "        total += w;\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / total, center.a);\n}", true);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The ring needs both offsets, so the vertical one is set here too.
        final float heightOffset = height > 0 ? 1.0f / height : 0f;
        runOnDraw(() -> android.opengl.GLES20.glUniform1f(
                android.opengl.GLES20.glGetUniformLocation(programId, "texelHeightOffset"), heightOffset));
    }
}
