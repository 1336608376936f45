package com.priledor.style.picscollage;

/**
 * Screens each pixel with the overlay colour: 1 - (1 - base) * (1 - overlay), which brightens.
 */
public final class ScreenBlendFilter extends ParamBlendFilter {

    public ScreenBlendFilter(final float[] overlay) {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform mediump vec4 overlay;\n"
                + "void main()\n{\n    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    mediump vec4 whiteColor = vec4(1.0);\n    gl_FragColor = whiteColor - ((whiteColor - overlay) * (whiteColor - base));\n}\n"
                , overlay);
    }
}
