/*
 * Tints each pixel with a constant overlay color. The overlay is blended toward white by its alpha
 * and multiplied into the base rgb, and the output alpha is forced to 1.
 */
package com.priledor.style.picscollage;

public final class SoftBlendFilter extends ParamBlendFilter {

    public SoftBlendFilter(final float[] overlay) {
        // With overlay rgb 0.5 and alpha 0.5, the factor is 1 - 0.5 * 0.5 = 0.75, so a base of 0.8
        // becomes 0.6. An alpha of 0 leaves the base rgb unchanged.
        super(
                "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform mediump vec4 overlay;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     mediump vec4 whiteColor = vec4(1.0);\n" +
                        "          \n" +
                        "     gl_FragColor = vec4((whiteColor - (whiteColor - overlay) * overlay.a).rgb * base.rgb, 1.0);\n" +
                        " }",
                overlay
        );
    }

}
