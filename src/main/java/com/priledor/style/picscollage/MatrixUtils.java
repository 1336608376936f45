package com.priledor.style.picscollage;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Matrix helpers for the zoomable image views: reading one matrix value, a small pool of
 * Matrix and RectF objects reused during touch handling, and point geometry.
 */
public final class MatrixUtils {
    public static final Calculator calculator = new Calculator();

    private MatrixUtils() {
    }

    /** One of the nine values of matrix, by index (Matrix.MSCALE_X and the like). */
    public static float getValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /** Reuses Matrix and RectF objects; a recycled object may be handed out again. */
    public static final class Pool {
        private static final int MAX_SIZE = 16;
        private static final ArrayDeque<Matrix> matrices = new ArrayDeque<>();
        private static final ArrayDeque<RectF> rects = new ArrayDeque<>();

        private Pool() {
        }

        public static synchronized Matrix obtainMatrix() {
            Matrix matrix = matrices.poll();
            if (matrix == null) {
                return new Matrix();
            }
            matrix.reset();
            return matrix;
        }

        /** A pooled matrix holding the values of source. */
        public static Matrix copyMatrix(Matrix source) {
            Matrix matrix = obtainMatrix();
            matrix.set(source);
            return matrix;
        }

        public static synchronized void recycleMatrix(Matrix matrix) {
            if (matrix != null && matrices.size() < MAX_SIZE) {
                matrices.push(matrix);
            }
        }

        /** A pooled rectangle from (0, 0) to (width, height). */
        public static synchronized RectF obtainRect(float width, float height) {
            RectF rect = rects.poll();
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(0f, 0f, width, height);
            return rect;
        }

        public static synchronized void recycleRect(RectF rect) {
            if (rect != null && rects.size() < MAX_SIZE) {
                rects.push(rect);
            }
        }

        public static float[] getMatrixValues(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return values;
        }

        /** The point halfway between (x1, y1) and (x2, y2), as {x, y}. */
        public static float[] midPoint(float x1, float y1, float x2, float y2) {
            return new float[]{(x1 + x2) / 2f, (y1 + y2) / 2f};
        }
    }

    public static final class Calculator {
        /** Distance between (x1, y1) and (x2, y2). */
        public final float distance(float x1, float y1, float x2, float y2) {
            float dx = x2 - x1;
            float dy = y2 - y1;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
