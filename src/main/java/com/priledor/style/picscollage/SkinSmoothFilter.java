/*
 * Smooths skin in two stages: a base filter, then a MaskFilter2 whose second texture is the frame
 * entering the group and whose third is the high_pass mask image. setIntensity feeds the mask
 * layer's params uniform.
 */
package com.priledor.style.picscollage;

import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class SkinSmoothFilter extends FilterGroup {
    private MaskFilter2 highPassFilter;

    public SkinSmoothFilter() {
        SkinBaseFilter baseFilter = new SkinBaseFilter();
        addFilter(baseFilter);
        this.highPassFilter = new MaskFilter2();
        FilterInfo filterInfo = new FilterInfo("high_pass");
        this.highPassFilter.setMaskPath(filterInfo.getDisplayPath());
        float[] coords = ImageTransform.of(2).getTextureCoords();
        // 32 bytes hold 8 floats: four vertices of x, y texture coordinates for the mask layer's
        // third texture.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer asFloatBuffer = byteBuffer.asFloatBuffer();
        asFloatBuffer.put(coords);
        ((Buffer) asFloatBuffer).flip();
        // The flip only affects the float view; MaskFilter2 rewinds the byte buffer itself before
        // each draw.
        this.highPassFilter.vertexBuffer = byteBuffer;
        addFilter(this.highPassFilter);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        // Updated on each render so the mask layer samples the current input frame, not only the
        // base filter's output.
        this.highPassFilter.setSecondTextureId(renderFrame.textureId);
        this.highPassFilter.setRotation(ImageTransform.of(2));
        return super.render(renderFrame);
    }

    public final void setIntensity(float f) {
        this.highPassFilter.setIntensity(f);
    }
}
