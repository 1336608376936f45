/*
 * Builds a two-pass separable blur from one shader pair: the first pass steps vertically, the
 * second horizontally, and each pass feeds its step to the shader's singleStepOffset uniform. A
 * null fragment shader leaves the group empty.
 */
package com.priledor.style.picscollage;

import android.opengl.GLES20;

class BlurGroupFilter extends FilterGroup {
    BlurGroupFilter(String vertexShader, String fragmentShader) {
        if (fragmentShader != null) {
            addFilter(new BlurPassFilter(vertexShader, fragmentShader, 0.0F, 1.0F));
        }
        if (fragmentShader != null) {
            addFilter(new BlurPassFilter(vertexShader, fragmentShader, 1.0F, 0.0F));
        }
    }

    public static final class BlurPassFilter extends GlFilter {
        private int singleStepOffsetLocation;
        private float scaleX;
        private float scaleY;

        BlurPassFilter(String vertexShader, String fragmentShader, float scaleX, float scaleY) {
            super(vertexShader, fragmentShader);
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        @Override
        public final void onInit() {
            super.onInit();
            this.singleStepOffsetLocation = GLES20.glGetUniformLocation(this.programId, "singleStepOffset");
        }

        @Override
        public final void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // The step is two texels along the pass's axis, e.g. width 720 gives 2/720 in x and 0
            // in y for the horizontal pass; it is recomputed whenever the output size changes.
            setFloatVec2(this.singleStepOffsetLocation, new float[]{(2.0f / ((float) width)) * this.scaleX, (2.0f / ((float) height)) * this.scaleY});
        }
    }
}
