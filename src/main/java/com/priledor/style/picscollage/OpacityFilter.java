package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * Mixes the filtered frame back over the original one, the second texture: opacity 1 keeps the
 * filtered frame, 0 the original, 0.25 gives a quarter of the filtered frame.
 */
public class OpacityFilter extends GlLayer {
    private int opacityLocation;
    private float opacity = 1.0f;

    public OpacityFilter() {
        super("varying highp vec2 textureCoordinate;\nvarying highp vec2 textureCoordinate2;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nuniform lowp float opacity;\n\nvoid main()\n{\n    lowp vec4 filtered = texture2D(inputImageTexture, textureCoordinate);\n    lowp vec4 original = texture2D(inputImageTexture2, textureCoordinate2);\n    gl_FragColor = mix(original, filtered, opacity);\n}");
    }

    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
        // Sends the opacity set before the program existed.
        setOpacity(opacity);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, opacity);
    }
}
