package com.priledor.style.picscollage;

/**
 * Gives each pixel the overlay colour at the pixel'\''s own brightness (a tint), mixed in by the overlay alpha.
 */
public final class ColorTintFilter extends ParamBlendFilter {

    public ColorTintFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    highp float luminance = dot(base.rgb, vec3(0.2125, 0.7154, 0.0721));\n    lowp vec3 tinted = clamp(overlay.rgb * luminance * 2.0, 0.0, 1.0);\n    gl_FragColor = vec4(mix(base.rgb, tinted, overlay.a), base.a);\n}\n"
                , overlay);
    }
}
