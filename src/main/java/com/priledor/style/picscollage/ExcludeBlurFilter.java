/*
 * Runs a two-texture fragment shader that blends its inputs by distance from a movable circle
 * centre. The second texture shows inside the circle, the first shows outside, and a soft band
 * lies between them. Centre, radius and band width are kept in fields and pushed to shader
 * uniforms both at program initialisation and whenever a setter runs. The frame's width/height
 * ratio is uploaded on every draw so the distance test stays circular on non-square frames.
 * Positions are texture coordinates from 0 to 1.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;
import android.opengl.GLES20;

public final class ExcludeBlurFilter extends GlLayer {
    private int radiusLocation;
    private int circlePointLocation;
    private int blurSizeLocation;
    private int rateLocation;
    private float blurSize = 0.4f;
    private PointF circlePoint = new PointF(0.5f, 0.5f);
    private float radius = 0.5f;

    ExcludeBlurFilter() {
        // The blend weight is smoothstep from radius minus blurSize up to radius; with the
        // defaults 0.5 and 0.4, points closer than 0.1 show only the second texture and points
        // beyond 0.5 only the first. imageRate stretches the x distance (or shrinks y) by
        // width/height: at 200x100 a point 0.25 across from the centre counts as 0.5 away.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2; \n" +
                " \n" +
                " uniform lowp float excludeCircleRadius;\n" +
                " uniform lowp vec2 excludeCirclePoint;\n" +
                " uniform lowp float excludeBlurSize;\n" +
                " uniform highp float aspectRatio;\n" +
                " uniform highp float imageRate;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     \n" +
                "     highp float distanceFromCenterSquare;\n" +
                "     if (imageRate > 1.0) {\n" +
                "         distanceFromCenterSquare = (textureCoordinate2.x - excludeCirclePoint.x) * (textureCoordinate2.x - excludeCirclePoint.x) * (imageRate * imageRate) + (textureCoordinate2.y - excludeCirclePoint.y) * (textureCoordinate2.y - excludeCirclePoint.y);\n" +
                "     } else {\n" +
                "         distanceFromCenterSquare = (textureCoordinate2.x - excludeCirclePoint.x) * (textureCoordinate2.x - excludeCirclePoint.x) + (textureCoordinate2.y - excludeCirclePoint.y) * (textureCoordinate2.y - excludeCirclePoint.y) / (imageRate * imageRate);\n" +
                "     }\n" +
                "     highp float distanceFromCenter = pow(distanceFromCenterSquare, 0.5);\n" +
                "     lowp float blurIntensity = smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter);\n" +
                "     \n" +
                "     gl_FragColor = mix(blurredImageColor, sharpImageColor, blurIntensity);\n" +
                " }\n");
    }

    @Override
    public final void onInit() {
        // Uniform locations exist only after the base class has built the program, so the lookups
        // must follow this call; the stored fields are then uploaded so the defaults and values
        // from earlier setter calls take effect.
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(programId, "excludeCircleRadius");
        circlePointLocation = GLES20.glGetUniformLocation(programId, "excludeCirclePoint");
        blurSizeLocation = GLES20.glGetUniformLocation(programId, "excludeBlurSize");
        rateLocation = GLES20.glGetUniformLocation(programId, "imageRate");
        setFloat(radiusLocation, radius);
        setFloatVec2(circlePointLocation, new float[]{
                circlePoint.x, circlePoint.y
        });
        setFloat(blurSizeLocation, blurSize);
    }

    @Override
    public final void draw(RenderPipeline.RenderFrame renderFrame) {
        super.draw(renderFrame);
        // Aspect ratio of the frame, used to keep the excluded area circular
        GLES20.glUniform1f(rateLocation, (float)renderFrame.width / renderFrame.height);
    }

    final void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }

    final void setCirclePoint(float pointX, float pointY) {
        this.circlePoint.set(pointX, pointY);
        setFloatVec2(circlePointLocation, new float[] {
                pointX, pointY
        });
    }

    final void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusLocation, this.radius);
    }
}
