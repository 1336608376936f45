package com.priledor.style.picscollage;

/**
 * A source of frames for the filters: each frame is a GL texture of a given size, tagged with
 * the source that made it so that filters can ask the source for more (face results and such).
 */
public abstract class RenderPipeline {

    public static class RenderFrame {
        public final RenderPipeline source;
        public final int textureId;
        public final int width;
        public final int height;

        public RenderFrame(RenderPipeline source, int textureId, int width, int height) {
            this.source = source;
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The latest frame; called on the GL thread.
     */
    public abstract RenderFrame nextFrame();

    public abstract int getOutputWidth();

    public abstract int getOutputHeight();

    public abstract void release();
}
