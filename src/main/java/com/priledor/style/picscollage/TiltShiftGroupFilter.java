package com.priledor.style.picscollage;

import android.graphics.PointF;

/**
 * Blurs the frame, then lets ExcludeBlurFilter blend the blurred and unblurred images around a
 * circle.
 */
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
        // Every frame overwrites the radius with the frame's radius and the blur size with
        // GlUtils.sizeOf(2), replacing any values set through render(TiltShiftParams).
        excludeFilter.setRadius(renderFrame.radius);
        excludeFilter.setBlurSize(GlUtils.sizeOf(2));
        return super.render(renderFrame);
    }

    public final void render(TiltShiftParams tiltShiftParams) {
        // A null circlePoint keeps the previous centre, which starts at (0.5, 0.5).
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
