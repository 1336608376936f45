/*
 * Filter that returns its input frame untouched and has nothing to release.
 */
package com.priledor.style.picscollage;

public final class NoOpFilter implements ImageFilter2 {
    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        return renderFrame;
    }

    @Override
    public final void destroy() {
    }
}
