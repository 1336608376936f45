/*
 * Renders a frame through a fixed chain. sourceFilter draws the input, and textureCoordFilter
 * redraws it with second texture coordinates that crop it to the target aspect ratio. faceFilter
 * optionally adds a face pass that uses the source output as its second texture. opacityFilter
 * finishes with the original input texture as its second texture. The crop corners are built in
 * GlUtils' static points and coordinates array, which each call overwrites before copying them
 * into a new buffer.
 */
package com.priledor.style.picscollage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FaceCropFilter extends FilterGroup2 {

    private OpacityFilter opacityFilter = new OpacityFilter();
    public boolean cropToFill = true;
    public boolean secondPassEnabled = true;
    public BaseFilter sourceFilter = new BaseFilter();
    public FilterStage textureCoordFilter = new FilterStage();
    /**
     * Must be positive before render when cropToFill is on. Both default to 0, which makes
     * targetRatio NaN and therefore every crop coordinate NaN.
     */
    public int targetWidth;
    public int targetHeight;
    private FaceCenterFilter faceFilter = new FaceCenterFilter();

    public FaceCropFilter() {
        addFilter(sourceFilter);
        addFilter(textureCoordFilter);
        addFilter(faceFilter);
        addFilter(opacityFilter);
    }

    @Override
    public final void setOpacity(float value) {
        this.opacityFilter.setOpacity(value);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        // Set before any stage renders, so the final blend can reach the unprocessed input.
        this.opacityFilter.setSecondTextureId(renderFrame.textureId);
        this.opacityFilter.setRotation(ImageTransform.of(2));

        RenderPipeline.RenderFrame sourceRenderFrame = this.sourceFilter.render(renderFrame);
        RenderPipeline.RenderFrame croppedRenderFrame;
        if (this.cropToFill) {
            int inputWidth = renderFrame.width;
            int inputHeight = renderFrame.height;
            float scaleY = 1.0F;
            float scaleX = 1.0F;
            float sourceRatio = (float) inputWidth / inputHeight;
            float targetRatio = (float) this.targetWidth / this.targetHeight;
            // Shrink the sampled texture area along one axis so the source fills the target aspect ratio
            if (this.targetHeight * inputWidth <= this.targetWidth * inputHeight) {
                scaleX = sourceRatio / targetRatio;
            } else {
                scaleY = targetRatio / sourceRatio;
            }

            float leftUV = 0.5F - scaleX / 2.0F;
            float rightUV = 0.5F + scaleX / 2.0F;
            float topUV = 0.5F + scaleY / 2.0F;
            float bottomUV = 0.5F - scaleY / 2.0F;

            GlLayer coordLayer = this.textureCoordFilter;
            ImageTransform texRotation = ImageTransform.of(2);
            GlUtils.topLeft.set(leftUV, topUV);
            GlUtils.topRight.set(rightUV, topUV);
            GlUtils.bottomLeft.set(leftUV, bottomUV);
            GlUtils.bottomRight.set(rightUV, bottomUV);
            // Reorder the corners to match the rotation and mirroring of the texture
            if (texRotation.mirrored) {
                // Mirrored transforms exchange corners according to the rotation; any rotation
                // other than 90, 180 or 270 just flips left and right.
                int degrees = texRotation.rotation;
                if (degrees == 90) {
                    GlUtils.swap(GlUtils.topRight, GlUtils.bottomLeft);
                } else if (degrees == 180) {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.bottomLeft);
                    GlUtils.swap(GlUtils.topRight, GlUtils.bottomRight);
                } else if (degrees == 270) {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.bottomRight);
                } else {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.topRight);
                    GlUtils.swap(GlUtils.bottomLeft, GlUtils.bottomRight);
                }
            } else {
                // Unmirrored, a rotation outside 90, 180 and 270 keeps the corners as set.
                int degrees = texRotation.rotation;
                if (degrees == 90) {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.topRight);
                    GlUtils.swap(GlUtils.topRight, GlUtils.bottomLeft);
                    GlUtils.swap(GlUtils.bottomLeft, GlUtils.bottomRight);
                } else if (degrees == 180) {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.bottomRight);
                    GlUtils.swap(GlUtils.topRight, GlUtils.bottomLeft);
                } else if (degrees == 270) {
                    GlUtils.swap(GlUtils.topLeft, GlUtils.bottomLeft);
                    GlUtils.swap(GlUtils.topRight, GlUtils.bottomLeft);
                    GlUtils.swap(GlUtils.bottomLeft, GlUtils.bottomRight);
                }
            }
            GlUtils.coordinates[0] = GlUtils.topLeft.x;
            GlUtils.coordinates[1] = GlUtils.topLeft.y;
            GlUtils.coordinates[2] = GlUtils.topRight.x;
            GlUtils.coordinates[3] = GlUtils.topRight.y;
            GlUtils.coordinates[4] = GlUtils.bottomLeft.x;
            GlUtils.coordinates[5] = GlUtils.bottomLeft.y;
            GlUtils.coordinates[6] = GlUtils.bottomRight.x;
            GlUtils.coordinates[7] = GlUtils.bottomRight.y;
            float[] coordinates = GlUtils.coordinates;
            // The 32 bytes hold the eight floats in native order, and the flip leaves the position
            // at 0 so the whole array is read. Because the floats are put into a fresh buffer,
            // later writes to the shared GlUtils array do not reach this layer.
            ByteBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = buffer.asFloatBuffer();
            floatBuffer.put(coordinates);
            ((Buffer) floatBuffer).flip();
            coordLayer.secondTexCoordBuffer = buffer;

            croppedRenderFrame = textureCoordFilter.render(sourceRenderFrame);
        } else {
            // Without cropping, textureCoordFilter keeps whatever second coordinate buffer it
            // already had.
            croppedRenderFrame = textureCoordFilter.render(sourceRenderFrame);
        }

        // The face pass takes sourceFilter's output as its second texture, while its main input is
        // the cropped frame.
        if (this.secondPassEnabled) {
            this.faceFilter.setSecondTextureId(sourceRenderFrame.textureId);
            this.faceFilter.setRotation(ImageTransform.of(2));
            croppedRenderFrame = faceFilter.render(croppedRenderFrame);
        }

        return this.opacityFilter.render(croppedRenderFrame);
    }

    @Override
    public final boolean isEnabled() {
        return this.secondPassEnabled;
    }
}
