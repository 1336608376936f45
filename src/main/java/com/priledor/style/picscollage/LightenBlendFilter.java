package com.priledor.style.picscollage;

/**
 * Keeps the lighter of each pixel and the overlay colour, channel by channel.
 */
public final class LightenBlendFilter extends ParamBlendFilter {

    public LightenBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = max(base, overlay);\n}\n"
                , overlay);
    }
}
