package com.priledor.style.picscollage;

/**
 * Keeps the darker of each pixel and the overlay colour, weighted by the alphas.
 */
public final class DarkenBlendFilter extends ParamBlendFilter {

    public DarkenBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(min(overlay.rgb * base.a, base.rgb * overlay.a) + overlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlay.a), 1.0);\n}\n"
                , overlay);
    }
}
