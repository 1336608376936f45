/*
 * Applies a color burn against a constant overlay color in a shader handed to ParamBlendFilter.
 * Each channel, alpha included, becomes 1 - (1 - texture) / overlay.
 */
package com.priledor.style.picscollage;

public final class ColorBurnFilter extends ParamBlendFilter {

    public ColorBurnFilter(final float[] overlay) {
        // With a texture channel of 0.6 and an overlay of 0.8, the result is 1 - 0.4 / 0.8 = 0.5.
        // A zero overlay component makes the shader divide by zero.
        super(
                "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform mediump vec4 overlay;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    mediump vec4 whiteColor = vec4(1.0);\n" +
                        "    gl_FragColor = whiteColor - (whiteColor - textureColor) / overlay;\n" +
                        " }",
                overlay
        );
    }
}
