package com.priledor.style.picscollage;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * The slimming brush: each stroke pushes the picture inside a circle (its centre and radius in
 * fractions of the frame) along the drag (offset, also in fractions), strongest at the centre.
 * The first stepIndex strokes are drawn; undo and redo move stepIndex within the stepCount
 * strokes kept. Once MAX_STROKES are drawn the brush is locked.
 */
public final class BrushStrokeFilter extends GlFilter {

    public static final int MAX_STROKES = 30;

    private static final class Stroke {
        final float radius;
        final PointF center;
        final PointF offset;

        Stroke(float radius, PointF center, PointF offset) {
            this.radius = radius;
            this.center = center;
            this.offset = offset;
        }
    }

    public int stepIndex;
    public int stepCount;
    private final List<Stroke> strokes = new ArrayList<>();

    public BrushStrokeFilter() {
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform int strokeCount;\n"
                + "uniform vec2 centers[" + MAX_STROKES + "];\n"
                + "uniform vec2 offsets[" + MAX_STROKES + "];\n"
                + "uniform float radii[" + MAX_STROKES + "];\n"
                + "void main()\n{\n"
                + "    vec2 coord = textureCoordinate;\n"
                + "    for (int i = " + (MAX_STROKES - 1) + "; i >= 0; i--) {\n"
                + "        if (i < strokeCount && radii[i] > 0.0) {\n"
                + "            float d = distance(coord, centers[i]);\n"
                + "            if (d < radii[i]) {\n"
                + "                float w = 1.0 - d / radii[i];\n"
                + "                coord = coord - offsets[i] * w * w;\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = texture2D(inputImageTexture, coord);\n}");
    }

    /** Adds a stroke after the drawn ones, dropping the strokes undone before. */
    public void addStroke(float radius, PointF center, PointF offset, float lengthSquared) {
        while (strokes.size() > stepIndex) {
            strokes.remove(strokes.size() - 1);
        }
        if (strokes.size() >= MAX_STROKES) {
            return;
        }
        strokes.add(new Stroke(radius, center, offset));
        stepIndex = strokes.size();
        stepCount = stepIndex;
        upload();
    }

    /** The drag is over; its stroke stays as the last one. */
    public void endStroke() {
        upload();
    }

    public boolean isLocked() {
        return stepIndex >= MAX_STROKES;
    }

    public void undo() {
        if (stepIndex > 0) {
            stepIndex--;
            upload();
        }
    }

    public void redo() {
        if (stepIndex < stepCount) {
            stepIndex++;
            upload();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        upload();
    }

    private void upload() {
        final int count = Math.min(stepIndex, strokes.size());
        final float[] centers = new float[MAX_STROKES * 2];
        final float[] offsets = new float[MAX_STROKES * 2];
        final float[] radii = new float[MAX_STROKES];
        for (int i = 0; i < count; i++) {
            Stroke stroke = strokes.get(i);
            centers[i * 2] = stroke.center.x;
            centers[i * 2 + 1] = stroke.center.y;
            offsets[i * 2] = stroke.offset.x;
            offsets[i * 2 + 1] = stroke.offset.y;
            radii[i] = stroke.radius;
        }
        runOnDraw(() -> {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "strokeCount"), count);
            GLES20.glUniform2fv(GLES20.glGetUniformLocation(programId, "centers"), MAX_STROKES, centers, 0);
            GLES20.glUniform2fv(GLES20.glGetUniformLocation(programId, "offsets"), MAX_STROKES, offsets, 0);
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(programId, "radii"), MAX_STROKES, radii, 0);
        });
    }
}
