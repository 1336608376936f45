/*
 * Chains a Gaussian blur with an exclude-blur filter and, on every render, feeds the incoming
 * frame's texture to the exclude filter as its second texture. setParams forwards circle point,
 * blur size and radius to that filter.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;

public final class TiltShiftGroupFilter extends FilterGroup {
    private ExcludeBlurFilter excludeFilter = new ExcludeBlurFilter();

    public static final class TiltShiftParams {
        public PointF circlePoint;
        public float blurSize;
        public float radius;
    }

    public TiltShiftGroupFilter() {
        addFilter(new GaussianBlurFilter());
        addFilter(excludeFilter);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        // The sharp input is the exclude filter's second texture, blended with the blurred frame.
        excludeFilter.setSecondTextureId(renderFrame.textureId);
        excludeFilter.setRotation(ImageTransform.fromInt(2));
        return super.render(renderFrame);
    }

    public final void setParams(TiltShiftParams tiltShiftParams) {
        // A null circlePoint keeps the filter's current centre (0.5, 0.5 until first set);
        // blurSize and radius are always applied, so zeros in the params are sent as zeros.
        if(tiltShiftParams.circlePoint != null) {
            setCirclePoint(tiltShiftParams.circlePoint.x, tiltShiftParams.circlePoint.y);
        }
        setBlurSize(tiltShiftParams.blurSize);
        setRadius(tiltShiftParams.radius);
    }

    private void setBlurSize(float size) {
        excludeFilter.setBlurSize(size);
    }

    private void setCirclePoint(float x, float y) {
        excludeFilter.setCirclePoint(x, y);
    }

    private void setRadius(float radius) {
        excludeFilter.setRadius(radius);
    }
}
