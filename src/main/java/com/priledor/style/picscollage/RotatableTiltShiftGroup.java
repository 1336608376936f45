/*
 * Chains a Gaussian blur with a rotated exclude filter, both added once in the constructor. Before
 * each render, the incoming frame's texture becomes the exclude filter's second texture. setParams
 * forwards centre, angle, circle point, blur size and radius to that filter.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;

public final class RotatableTiltShiftGroup extends FilterGroup {
    private RotatedExcludeBlurFilter excludeFilter = new RotatedExcludeBlurFilter();

    public static final class BlurParams {
        public float centerX;
        public float centerY;
        public float angle;
    }

    public static final class GroupParams {
        public BlurParams blurParams;
        public PointF circlePoint;
        public float blurSize;
        public float radius;
    }

    public RotatableTiltShiftGroup() {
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

    public final void setParams(GroupParams params) {
        // blurParams and circlePoint are dereferenced without checks, so both must be non-null
        // here.
        render(params.blurParams);
        setCirclePoint(params.circlePoint.x, params.circlePoint.y);
        setBlurSize(params.blurSize);
        setRadius(params.radius);
    }

    private void render(BlurParams blurParams) {
        // Only forwards centre and angle to the filter; nothing is drawn.
        excludeFilter.setBlurParams(blurParams.centerX, blurParams.centerY, blurParams.angle);
    }

    private void setCirclePoint(float pointX, float pointY) {
        excludeFilter.setCirclePoint(pointX, pointY);
    }

    private void setBlurSize(float size) {
        excludeFilter.setBlurSize(size);
    }

    private void setRadius(float radius) {
        excludeFilter.setRadius(radius);
    }
}
