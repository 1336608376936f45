package com.priledor.style.picscollage;

/**
 * One step of the render pipeline: turns a frame into another on the GL thread, and frees its GL
 * objects on destroy.
 */
public interface ImageFilter2 {
    RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame);

    void destroy();
}
