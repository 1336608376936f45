package com.priledor.style.picscollage;

/**
 * Overlay blend: dark parts are multiplied and light parts screened with the overlay colour.
 */
public final class OverlayBlendFilter extends ParamBlendFilter {

    public OverlayBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    mediump float ra;\n    if (2.0 * base.r < base.a) { ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); }\n    else { ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a); }\n    mediump float ga;\n    if (2.0 * base.g < base.a) { ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); }\n    else { ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a); }\n    mediump float ba;\n    if (2.0 * base.b < base.a) { ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); }\n    else { ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a); }\n    gl_FragColor = vec4(ra, ga, ba, 1.0);\n}\n"
                , overlay);
    }
}
