package com.priledor.style.picscollage;

/**
 * Gives each pixel the overlay colour'\''s hue, keeping its own saturation and lightness.
 */
public final class HueBlendFilter extends ParamBlendFilter {

    public HueBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "highp float lum(lowp vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }\n"
                + "lowp vec3 clipcolor(lowp vec3 c) {\n    highp float l = lum(c);\n    lowp float n = min(min(c.r, c.g), c.b);\n    lowp float x = max(max(c.r, c.g), c.b);\n    if (n < 0.0) { c = l + ((c - l) * l) / (l - n); }\n    if (x > 1.0) { c = l + ((c - l) * (1.0 - l)) / (x - l); }\n    return c;\n}\n"
                + "lowp vec3 setlum(lowp vec3 c, highp float l) { return clipcolor(c + (l - lum(c))); }\n"
                + "highp float sat(lowp vec3 c) { return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b); }\n"
                + "lowp vec3 setsat(lowp vec3 c, highp float s) {\n    highp float mx = max(max(c.r, c.g), c.b);\n    highp float mn = min(min(c.r, c.g), c.b);\n    if (mx - mn > 0.0) { return (c - mn) * s / (mx - mn); }\n    return vec3(0.0);\n}\n"
                + "void main()\n{\n    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(base.rgb * (1.0 - overlay.a) + setlum(setsat(overlay.rgb, sat(base.rgb)), lum(base.rgb)) * overlay.a, base.a);\n}\n"
                , overlay);
    }
}
