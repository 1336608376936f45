package com.priledor.style.picscollage;

import android.opengl.GLES20;

/**
 * The linear tilt-shift blend: the sharp image (second texture) is kept in a band through the
 * centre point at the given angle and the blurred frame is used beyond it. radius is the band's
 * half width and blurSize the width of the fade at its edges, in fractions of the frame height.
 */
public final class RotatedExcludeBlurFilter extends GlLayer {
    private int radiusLocation;
    private int centerLocation;
    private int blurSizeLocation;
    private int angleLocation;
    private int rateLocation;
    private float blurSize = 0.1f;
    private float radius = 0.1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float angle;

    RotatedExcludeBlurFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float excludeBandRadius;\n"
                + "uniform highp vec2 excludeBandCenter;\n"
                + "uniform lowp float excludeBlurSize;\n"
                + "uniform highp float excludeBandAngle;\n"
                + "uniform highp float imageRate;\n"
                + "void main()\n{\n"
                + "    lowp vec4 blurredImageColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 sharpImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    highp vec2 offset = textureCoordinate2 - excludeBandCenter;\n"
                + "    offset.x = offset.x * imageRate;\n"
                + "    highp float angle = radians(excludeBandAngle);\n"
                + "    highp float distanceFromBand = abs(-sin(angle) * offset.x + cos(angle) * offset.y);\n"
                + "    lowp float blurIntensity = smoothstep(excludeBandRadius, excludeBandRadius + excludeBlurSize, distanceFromBand);\n"
                + "    gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);\n}\n");
    }

    @Override
    public final void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(programId, "excludeBandRadius");
        centerLocation = GLES20.glGetUniformLocation(programId, "excludeBandCenter");
        blurSizeLocation = GLES20.glGetUniformLocation(programId, "excludeBlurSize");
        angleLocation = GLES20.glGetUniformLocation(programId, "excludeBandAngle");
        rateLocation = GLES20.glGetUniformLocation(programId, "imageRate");
        setFloat(radiusLocation, radius);
        setFloatVec2(centerLocation, new float[]{centerX, centerY});
        setFloat(blurSizeLocation, blurSize);
        setFloat(angleLocation, angle);
    }

    @Override
    public final void draw(RenderPipeline.RenderFrame renderFrame) {
        GLES20.glUniform1f(rateLocation, (float) renderFrame.width / renderFrame.height);
        super.draw(renderFrame);
    }

    /** The band's centre (fractions of the frame) and its angle in degrees. */
    final void setBlurParams(float centerX, float centerY, float angle) {
        this.angle = angle;
        setFloat(angleLocation, angle);
        setCirclePoint(centerX, centerY);
    }

    final void setCirclePoint(float x, float y) {
        centerX = x;
        centerY = y;
        setFloatVec2(centerLocation, new float[]{x, y});
    }

    final void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }

    final void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusLocation, radius);
    }
}
