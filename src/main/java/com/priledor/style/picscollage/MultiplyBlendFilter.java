package com.priledor.style.picscollage;

/**
 * Multiplies each pixel by the overlay colour, weighted by the alphas (darkens).
 */
public final class MultiplyBlendFilter extends ParamBlendFilter {

    public MultiplyBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = overlay * base + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);\n}\n"
                , overlay);
    }
}
