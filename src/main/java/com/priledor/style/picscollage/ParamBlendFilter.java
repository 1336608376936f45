package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * Blends every pixel with one constant colour, the shader's "overlay" uniform (red, green, blue
 * and alpha from 0 to 1).
 */
public class ParamBlendFilter extends GlFilter {
    private final float[] overlay;
    private int overlayLocation;

    public ParamBlendFilter(String fragmentShader, float[] overlay) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.overlay = overlay;
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayLocation = GLES20.glGetUniformLocation(programId, "overlay");
        setFloatVec4(overlayLocation, overlay);
    }
}
