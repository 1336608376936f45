/*
 * Composites a bitmap onto each frame through three sub-filters. An inner GL filter owns the
 * bitmap texture and runs the draw, a RatioFilter can pass over the bitmap texture first, and a
 * ColorFilterParams stage merges the result with the frame. The outer class holds the bitmap, the
 * opacity and the stages, which the inner class reads directly. Bitmap uploads are queued with
 * runOnDraw, so texture work runs as a queued GL task.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Draws a bitmap texture over the frame. setRatio and setOpacity tune the opacity and color
 * stages that combine it with the frame.
 */
public final class BitmapOverlayFilter extends FilterBase {

    /**
     * Shared with BitmapTexture, which uploads it and checks it on every render; null or recycled
     * turns the overlay off.
     */
    Bitmap bitmap;
    ColorFilterParams colorFilter;
    RatioFilter opacityFilter;
    /**
     * Mirrors the last setRatio value and defaults to 0. A negative value makes render skip
     * opacityFilter.
     */
    float opacity;
    private BitmapTexture textureFilter;

    public BitmapOverlayFilter() {
        opacityFilter = new RatioFilter();
        colorFilter = new ColorFilterParams();
        textureFilter = new BitmapTexture();
        addFilter(opacityFilter);
        addFilter(colorFilter);
        addFilter(textureFilter);
    }

    /**
     * Copies another overlay's settings into new stage objects but keeps the same Bitmap
     * reference, which is uploaded again as a separate texture. setRatio runs last because only it
     * updates the opacity field.
     */
    public BitmapOverlayFilter(BitmapOverlayFilter filter) {
        opacityFilter = new RatioFilter(filter.opacity);
        colorFilter = new ColorFilterParams(filter.colorFilter);
        textureFilter = new BitmapTexture();
        addFilter(opacityFilter);
        addFilter(colorFilter);
        addFilter(textureFilter);
        setImage(filter.bitmap);
        setRatio(filter.opacity);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame frame) {
        // All drawing goes through the inner texture filter, which calls the other two stages
        // itself.
        return textureFilter.render(frame);
    }

    @Override
    public final void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Only queues the upload; the texture is replaced when the queued task runs.
        textureFilter.scheduleUpload();
    }

    @Override
    public final void setRatio(float opacity) {
        opacityFilter.setRatio(opacity);
        this.opacity = opacity;
    }

    @Override
    public final void setCoordinates(float[] coordinates) {
        colorFilter.setCoordinates(coordinates);
    }

    @Override
    public final float[] getCoordinates() {
        return colorFilter.getCoordinates();
    }

    @Override
    public final void setOpacity(float intensity) {
        // Writes straight into the color stage's field, whereas setRatio goes to opacityFilter.
        colorFilter.intensity = intensity;
    }

    final class BitmapTexture extends GlFilter {

        int textureId;

        BitmapTexture() {
            super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n}");
            // -1 marks that no texture has been uploaded.
            textureId = -1;
        }

        @Override
        public final void onInit() {
            super.onInit();
            // Re-queues the upload so that a bitmap set before init still gets a texture.
            scheduleUpload();
        }

        final void scheduleUpload() {
            runOnDraw(() -> releaseFramebuffers());
        }

        // Replaces the overlay texture with the current bitmap on the GL thread
        private void releaseFramebuffers() {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // Deletes the previous texture first, so each upload replaces it rather than adding
            // another; unit GL_TEXTURE3 (33987) is selected before loading.
            isInitialized();
            GLES20.glActiveTexture(33987);
            textureId = GlShaderUtils.loadTexture(bitmap);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            isInitialized();
        }

        // Deletes the overlay texture if one was uploaded
        private void isInitialized() {
            if (textureId != -1) {
                int texId[] = new int[1];
                texId[0] = textureId;
                GLES20.glDeleteTextures(1, texId, 0);
                textureId = -1;
            }
        }

        @Override
        public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame frame) {
            // The incoming frame is first drawn by this filter's own shader, which keeps its rgb
            // and forces alpha to 1. With no usable bitmap, that drawn frame is the result.
            RenderPipeline.RenderFrame overlayedFrame = super.render(frame);
            if (bitmap == null || bitmap.isRecycled()) {
                return overlayedFrame;
            }
            GLES20.glActiveTexture(33987);
            RenderPipeline.RenderFrame renderFrame;
            if (opacity >= 0.0F) {
                // Wraps the bitmap texture as a frame sized to the bitmap so that opacityFilter
                // processes it at bitmap size. colorFilter then combines that output with the
                // drawn frame.
                RenderPipeline.RenderFrame nowFrame = new RenderPipeline.RenderFrame(
                        overlayedFrame.source,
                        textureId,
                        bitmap.getWidth(),
                        bitmap.getHeight()
                );
                renderFrame = opacityFilter.render(nowFrame);
                renderFrame = colorFilter.render(overlayedFrame, renderFrame.textureId);
            } else {
                renderFrame = colorFilter.render(overlayedFrame, textureId);
            }

            return renderFrame;
        }
    }
}
