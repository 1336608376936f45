package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * One pass of a separable filter: the shader samples along a row (horizontal) or a column, one
 * texel apart, through the texelWidthOffset and texelHeightOffset uniforms.
 */
public class ProgramSource extends GlLayer {
    private final boolean horizontal;

    public ProgramSource(String vertexShader, String fragmentShader, boolean horizontal) {
        super(vertexShader, fragmentShader);
        this.horizontal = horizontal;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        final float widthOffset = horizontal && width > 0 ? 1.0f / width : 0f;
        final float heightOffset = !horizontal && height > 0 ? 1.0f / height : 0f;
        runOnDraw(() -> {
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "texelWidthOffset"), widthOffset);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "texelHeightOffset"), heightOffset);
        });
    }
}
