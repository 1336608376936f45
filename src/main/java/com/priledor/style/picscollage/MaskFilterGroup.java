/*
 * Runs an AdjustmentFilter at 0.3 and then the gradient mask. render hands the mask filter the
 * group's untouched input texture id before the chain runs, so it can sample the original frame
 * alongside the adjusted one.
 */
package com.priledor.style.picscollage;

public final class MaskFilterGroup extends FilterGroup {

    public GradientMaskFilter maskFilter;

    public MaskFilterGroup() {
        addFilter(new AdjustmentFilter(0.3F));
        maskFilter = new GradientMaskFilter();
        addFilter(maskFilter);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame frame) {
        maskFilter.setInputTextureId(frame.textureId);
        return super.render(frame);
    }

}
