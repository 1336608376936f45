package com.priledor.style.picscollage;

/**
 * Redraws the frame through the second coordinate set (secondTexCoordBuffer), which crops, turns
 * or flips it.
 */
public class FilterStage extends GlLayer {
    public FilterStage() {
        super("varying highp vec2 textureCoordinate2;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate2);\n}");
    }
}
