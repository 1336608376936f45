/*
 * Chains a bitmap effect, an optional levels filter, optional before and after stages and a final
 * opacity filter, feeding each stage's output frame into the next. Before the chain runs, the
 * opacity filter is handed the untouched input texture as its second texture. isEnabled just
 * reports the public enabled flag.
 */
package com.priledor.style.picscollage;

public final class FilterChain extends FilterGroup2 {

    public boolean enabled = false;
    public BitmapEffect bitmapEffect = new BitmapEffect();
    private OpacityFilter opacityFilter = new OpacityFilter();

    public FilterBase levelsFilter;

    public FilterStage beforeFilter;

    public FilterStage afterFilter;

    {
        addFilter(bitmapEffect);
        addFilter(opacityFilter);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame inputFrame) {
        opacityFilter.setSecondTextureId(inputFrame.textureId);
        opacityFilter.setRotation(ImageTransform.fromInt(2));
        RenderPipeline.RenderFrame frame = bitmapEffect.render(inputFrame);

        // A null stage is skipped, so any of these three may be left unset.
        if(levelsFilter != null) {
            frame = levelsFilter.render(frame);
        }
        if (beforeFilter != null) {
            frame = beforeFilter.render(frame);
        }
        if (afterFilter != null) {
            frame = afterFilter.render(frame);
        }
        return opacityFilter.render(frame);
    }

    @Override
    public void setOpacity(float v) {
        opacityFilter.setOpacity(v);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
