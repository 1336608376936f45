/*
 * Runs a frame through inputFilter and then up to four optional stages held in public fields, each
 * skipped while null. opacityFilter then blends the result with the original input texture. The
 * mask step needs both maskInputFilter and blendStage: maskInputFilter renders the original frame,
 * and blendStage mixes it into the running result by a third texture's alpha. Only inputFilter and
 * opacityFilter are passed to addFilter here; render calls the optional stages directly.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MultiTextureBlendFilter extends FilterGroup2 {

    private OpacityFilter opacityFilter = new OpacityFilter();

    public BaseFilter inputFilter = new BaseFilter();
    public BaseFilter maskInputFilter;
    public TextureBlendStage blendStage;
    public FilterStage transformFilter;
    public ToneFilter overlayFilter;
    public GlLayer postFilter;

    public MultiTextureBlendFilter() {
        addFilter(inputFilter);
        addFilter(opacityFilter);
    }

    @Override
    public final void setOpacity(float f) {
        opacityFilter.setOpacity(f);
    }

    @Override
    public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        opacityFilter.setSecondTextureId(renderFrame.textureId);
        opacityFilter.setRotation(GlUtils.forMode(2));

        RenderPipeline.RenderFrame renderFrame2 = inputFilter.render(renderFrame);
        // If only one of the two is set, the mask step is skipped silently.
        if (maskInputFilter != null && blendStage != null) {
            RenderPipeline.RenderFrame renderFrame3 = maskInputFilter.render(renderFrame);
            blendStage.setSecondTextureId(renderFrame3.textureId);
            blendStage.setRotation(GlUtils.forMode(2));
            renderFrame2 = blendStage.render(renderFrame2);
        }

        // The order is fixed: overlay, then post, then transform.
        if (overlayFilter != null) {
            renderFrame2 = overlayFilter.render(renderFrame2);
        }
        if (postFilter != null) {
            renderFrame2 = postFilter.render(renderFrame2);
        }
        if (transformFilter != null) {
            renderFrame2 = transformFilter.render(renderFrame2);
        }

        return opacityFilter.render(renderFrame2);
    }

    /**
     * Non-static, so it must be created from a MultiTextureBlendFilter instance. The third
     * texture's alpha picks between the frame and the second texture, so an alpha of 0.25 gives
     * 75% frame and 25% second texture.
     */
    public final class TextureBlendStage extends GlLayer {

        private String texturePath;
        private int textureId = -1;
        private int thirdCoordLocation;
        private int texture3Location;
        /**
         * Must be set before the first draw, because onPreDraw rewinds it and reads two floats per
         * vertex from it as the third texture coordinates.
         */
        public ByteBuffer textureCoordBuffer;

        public TextureBlendStage() {
            super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}",
                    "varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n varying highp vec2 textureCoordinate3;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform sampler2D inputImageTexture3;\n \n void main()\n {\n     mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n     mediump vec4 textureColor3 = texture2D(inputImageTexture3, textureCoordinate3);\n     gl_FragColor = mix(textureColor, textureColor2, textureColor3.a);\n }");
        }

        @Override
        public final void onInit() {
            super.onInit();
            thirdCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate3");
            texture3Location = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
            GLES20.glEnableVertexAttribArray(thirdCoordLocation);
            // Replays a path set before init so that its texture is loaded for the new program.
            if (texturePath != null) {
                setTexturePath(texturePath);
            }
        }

        @Override
        public final void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
            super.onPreDraw(renderFrame);
            GLES20.glEnableVertexAttribArray(thirdCoordLocation);
            // The third texture goes on unit 4 (33988 is GL_TEXTURE4), matching the sampler value
            // 4 below; 5126 is GL_FLOAT.
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(texture3Location, 4);
            ((Buffer) textureCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(thirdCoordLocation, 2, 5126, false, 0, textureCoordBuffer);
        }

        public final void setTexturePath(String path) {
            texturePath = path;
            runOnDraw(() -> loadTexture(path));
        }

        private void loadTexture(String path) {
            // Runs as a queued task. If the bitmap fails to load, the old texture stays in use; if
            // it loads, the old id is deleted and the new texture replaces it.
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(path, (DisplayOptions) null);
            if (bitmap != null) {
                if (textureId != -1) {
                    int[] textureIdArray = new int[1];
                    textureIdArray[0] = textureId;
                    GLES20.glDeleteTextures(1, textureIdArray, 0);
                }
                textureId = GlShaderUtils.loadTexture(bitmap);
            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            if (textureId != -1) {
                int texId[] = new int[1];
                texId[0] = textureId;
                GLES20.glDeleteTextures(1, texId, 0);
                textureId = -1;
            }
        }

    }
}
