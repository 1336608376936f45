/*
 * Static geometry helpers for a shape whose drawable is placed by a Matrix inside a polygon. They
 * read scale and rotation back out of the matrix and compare the drawable's mapped corners with
 * the polygon's bounding box after rotating both by minus that rotation. They also build a matrix
 * that makes the drawable cover the polygon bounds. All methods share one value buffer and one
 * scratch matrix, so calls must not run concurrently.
 */
package com.priledor.style.picscollage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public final class TransformUtils {
    private static final float[] valuesBuffer;
    private static final Matrix tempMatrix;

    public static float getScale(Matrix matrix) {
        // Reads scale X and skew Y, which gives s for a uniform scale s at any rotation: a 90°
        // turn at scale 2 stores 0 and 2, so the result is 2.
        return (float) Math.sqrt(Math.pow((double) getMatrixValue(matrix,0), 2.0D) + Math.pow((double) getMatrixValue(matrix,3), 2.0D));
    }

    public static float getRotation(Matrix matrix) {
        // For setRotate(30) the matrix holds scale X ≈ 0.866 and skew X −0.5, atan2 gives −30°,
        // and the negation returns 30 degrees.
        return (float) (-(Math.atan2((double) getMatrixValue(matrix,1), (double) getMatrixValue(matrix,0)) * 57.29577951308232D));
    }

    public static float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(valuesBuffer);
        return valuesBuffer[valueIndex];
    }

    public static float getFitScale(TransformableShape shape) {
        tempMatrix.reset();
        tempMatrix.setRotate(-getRotation(shape.matrix));
        float[] corners = cornersOf(shape.polygon.getBounds());
        tempMatrix.mapPoints(corners);
        RectF polygonBounds = boundsOf(corners);
        // The larger ratio is the scale at which the drawable covers the rotated box in both
        // directions: a 300x200 box over a 100x100 drawable needs 3.
        return Math.max(polygonBounds.width() / (float)shape.drawable.getIntrinsicWidth(), polygonBounds.height() / (float)shape.drawable.getIntrinsicHeight());
    }

    public static boolean isInsideRotated(TransformableShape shape, float degrees) {
        tempMatrix.reset();
        tempMatrix.setRotate(-degrees);
        float[] dstVerts = new float[8];
        float[] polyBounds = new float[8];
        tempMatrix.mapPoints(dstVerts, shape.getMappedCorners());
        tempMatrix.mapPoints(polyBounds, cornersOf(shape.polygon.getBounds()));
        RectF dstBounds = boundsOf(dstVerts);
        RectF polyInnerBounds = boundsOf(polyBounds);
        return dstBounds.contains(polyInnerBounds);
    }

    public static float[] getOverflow(TransformableShape shape) {
        tempMatrix.reset();
        tempMatrix.setRotate(-getRotation(shape.matrix));
        float[] mapped = shape.getMappedCorners();
        // Mapping a copy leaves the returned array unchanged.
        float[] mappedCopy = Arrays.copyOf(mapped, mapped.length);
        float[] polygonVerts = cornersOf(shape.polygon.getBounds());
        tempMatrix.mapPoints(mappedCopy);
        tempMatrix.mapPoints(polygonVerts);
        RectF rotatedMapped = boundsOf(mappedCopy);
        RectF rotatedPolygon = boundsOf(polygonVerts);
        float topLeft = rotatedMapped.left - rotatedPolygon.left;
        float topLeftOverflow = rotatedMapped.top - rotatedPolygon.top;
        float bottomRight = rotatedMapped.right - rotatedPolygon.right;
        float bottomRightOverflow = rotatedMapped.bottom - rotatedPolygon.bottom;
        // Only gaps count: a positive left or top difference means the drawable starts inside the
        // polygon box, and a negative right or bottom difference means it ends short; every other
        // value becomes zero.
        float[] overflow = new float[]{topLeft > 0.0F?topLeft:0.0F, topLeftOverflow > 0.0F?topLeftOverflow:0.0F, bottomRight < 0.0F?bottomRight:0.0F, bottomRightOverflow < 0.0F?bottomRightOverflow:0.0F};
        tempMatrix.reset();
        // The array is mapped as two points, (left, top) and (right, bottom), back into the
        // shape's rotated frame.
        tempMatrix.setRotate(getRotation(shape.matrix));
        tempMatrix.mapPoints(overflow);
        return overflow;
    }

    // Bounding box of x/y pairs, each coordinate rounded to one decimal place
    private static RectF boundsOf(float[] vertices) {
        // Rounding makes differences under 0.05 disappear. An empty array reads no point, and sort
        // then swaps the infinite edges, giving a rect from negative to positive infinity.
        RectF bounds = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        for(int i = 1; i < vertices.length; i += 2) {
            float x = (float)Math.round(vertices[i - 1] * 10.0F) / 10.0F;
            float y = (float)Math.round(vertices[i] * 10.0F) / 10.0F;
            bounds.left = x < bounds.left?x:bounds.left;
            bounds.top = y < bounds.top?y:bounds.top;
            bounds.right = x > bounds.right?x:bounds.right;
            bounds.bottom = y > bounds.bottom?y:bounds.bottom;
        }

        bounds.sort();
        return bounds;
    }

    private static float[] cornersOf(RectF rect) {
        return new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
    }

    public static Matrix getDrawMatrix(TransformableShape shape) {
        return createFitMatrix(shape.polygon, shape.drawable);
    }

    public static Matrix createFitMatrix(Polygon polygon, Drawable drawable) {
        return createMatrix(polygon, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private static Matrix createMatrix(Polygon polygon, int width, int height) {
        RectF boundsF = polygon.getBounds();
        Matrix matrix = new Matrix();
        matrix.postTranslate(boundsF.centerX() - width / 2, boundsF.centerY() - height / 2);
        float scaleRatio;
        // Cross-multiplied aspect test: if the drawable is relatively wider than the bounds,
        // height sets the scale and the width overflows, otherwise width sets it. A 400x200
        // drawable in 100x100 bounds scales by 0.5 to 200x100 and covers the box.
        if((float) width *boundsF.height() > (float) height *boundsF.width()) {
            scaleRatio = (boundsF.height() + 0.0F) / (float) height;
        } else {
            scaleRatio = (boundsF.width() + 0.0F) / (float) width;
        }

        matrix.postScale(scaleRatio, scaleRatio, boundsF.centerX(), boundsF.centerY());
        return matrix;
    }

    static {
        valuesBuffer = new float[9];
        tempMatrix = new Matrix();
    }
}
