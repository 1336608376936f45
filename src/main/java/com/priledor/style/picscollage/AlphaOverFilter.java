/*
 * Paints a constant color over every pixel of the input texture using the over operator. It passes
 * a fragment shader and the overlay values to ParamBlendFilter, and the shader reads them as an r,
 * g, b, a vec4 named overlay.
 */
package com.priledor.style.picscollage;

public final class AlphaOverFilter extends ParamBlendFilter {

    public AlphaOverFilter(final float[] overlay) {
        // The base color is weighted by its own alpha as well as by 1 - overlay.a. With overlay
        // (1, 0, 0, 0.25) and an opaque base red of 0.8, red becomes 0.25 + 0.8 * 0.75 = 0.85 and
        // alpha becomes 0.25 + 1 * 0.75 = 1.
        super(
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform mediump vec4 overlay;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     \n" +
                        "     lowp vec4 outputColor;\n" +
                        "     \n" +
                        "     outputColor.r = overlay.r * overlay.a + base.r * base.a * (1.0 - overlay.a);\n" +
                        "\n" +
                        "     outputColor.g = overlay.g * overlay.a + base.g * base.a * (1.0 - overlay.a);\n" +
                        "     \n" +
                        "     outputColor.b = overlay.b * overlay.a + base.b * base.a * (1.0 - overlay.a);\n" +
                        "     \n" +
                        "     outputColor.a = overlay.a + base.a * (1.0 - overlay.a);\n" +
                        "     \n" +
                        "     gl_FragColor = outputColor;\n" +
                        " }",
                overlay
        );
    }
}
