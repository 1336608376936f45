/*
 * Holds a four-cornered polygon together with its paint, outline path, handle icons and touch
 * state, and supplies the geometry used to hit-test and move it. setPoints only accepts lists of
 * exactly four points, and getCenter and pointsBuffer also assume four. Edge midpoints, control
 * points near the quarter points of each edge, and a quad around each edge handle are all derived
 * from the corner list, with edge i running from corner i to corner i+1 and wrapping back to
 * corner 0. hitTest combines inside/outside, edge-handle and corner results into one bit-coded
 * int. scale, transform and translate then change the corners.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PolygonShape {
    public Drawable borderIcon;
    public Context context;
    public Drawable deleteIcon;
    /**
     * setPoints sets this to 256.
     */
    public int fillMode;
    public Drawable flipIcon;
    public boolean locked;
    public Drawable mirrorIcon;
    public Path outlinePath;
    public Paint paint;
    public boolean pressed;
    /**
     * Reused output buffer for getPointArray; eight floats hold exactly four x/y pairs.
     */
    private float[] pointsBuffer;
    public List<PointF> points;
    public boolean selected;
    public Drawable rotateIcon;
    public Drawable scaleIcon;
    public String tag;
    public float touchOffsetX;
    public float touchOffsetY;
    public PointF touchPoint;
    public int lastAction;
    public int touchMode;
    public PointF dragPoint;
    public boolean visible;
    public PointF scalePoint;

    public PolygonShape(Context context) {
        this.selected = false;
        this.visible = true;
        this.pressed = false;
        this.points = new ArrayList<PointF>();
        this.pointsBuffer = new float[8];
        this.paint = new Paint();
        this.context = context;
        this.rotateIcon = this.context.getResources().getDrawable(R.drawable.a88);
        this.scaleIcon = this.context.getResources().getDrawable(R.drawable.a8a);
        this.mirrorIcon = this.context.getResources().getDrawable(R.drawable.a8_);
        this.deleteIcon = this.context.getResources().getDrawable(R.drawable.a89);
        this.borderIcon = this.context.getResources().getDrawable(R.drawable.a9h);
    }

    /**
     * Copies points, path and paint deeply but shares the icons and context. selected stays false,
     * and the drag, touch and scale points, touchMode and lastAction are not copied.
     */
    public PolygonShape(final PolygonShape endShape) {
        this.selected = false;
        this.visible = true;
        this.pressed = false;
        this.points = new ArrayList<PointF>();
        this.pointsBuffer = new float[8];
        this.paint = new Paint();
        this.tag = endShape.tag;
        this.touchOffsetX = endShape.touchOffsetX;
        this.touchOffsetY = endShape.touchOffsetY;
        this.visible = endShape.visible;
        this.pressed = endShape.pressed;
        this.locked = endShape.locked;
        this.fillMode = endShape.fillMode;
        this.points = endShape.copyPoints();
        this.pointsBuffer = new float[8];
        this.rotateIcon = endShape.rotateIcon;
        this.scaleIcon = endShape.scaleIcon;
        this.mirrorIcon = endShape.mirrorIcon;
        this.deleteIcon = endShape.deleteIcon;
        this.borderIcon = endShape.borderIcon;
        this.context = endShape.context;
        this.outlinePath = new Path(endShape.outlinePath);
        this.paint = new Paint(endShape.paint);
    }

    // True if any edge of the closed polygon is longer than 100.
    public static boolean hasLongEdge(final List<PointF> list) {
        int i = 0;

        while (i < list.size()) {
            final PointF pointF = list.get(i);
            ++i;
            if (TouchGeometry.distance(pointF, list.get(i % list.size())) > 100.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps degrees into the 0..360 range; for example -90 gives 270 and 450 gives 90.
     */
    private static double normalizeAngle(final double degrees) {
        if (degrees < 0.0) {
            return degrees % -360.0 + 360.0;
        }
        return degrees % 360.0;
    }

    /**
     * Moves a point by distance along direction degrees. For example, (0,0), 10, 90 gives
     * (0,10).
     */
    public static PointF offsetPoint(final PointF point, final float distance, final double degrees) {
        return new PointF(point.x + (float)(distance * Math.cos(Math.toRadians(degrees))), point.y + (float)(distance * Math.sin(Math.toRadians(degrees))));
    }

    /**
     * Interleaves the points as x0, y0, x1, y1, ..., the layout Matrix.mapPoints expects.
     */
    private static float[] toFloatArray(final List<PointF> list) {
        final float[] array = new float[list.size() * 2];
        for (int i = 0, size = list.size(); i < size; ++i) {
            final float x = list.get(i).x;
            final float y = list.get(i).y;
            array[i * 2] = x;
            array[i * 2 + 1] = y;
        }
        return array;
    }

    private static List<PointF> toPointList(final float[] array) {
        final ArrayList<PointF> list = new ArrayList<PointF>();
        // Steps two at a time, reading one x/y pair per point.
        for (int i = 0; i < array.length; ++i, ++i) {
            list.add(new PointF(array[i], array[i + 1]));
        }
        return list;
    }

    /**
     * Works on a copy, so the input list and its PointF objects are left unchanged.
     */
    public static List<PointF> transformPoints(final Matrix matrix, final List<PointF> list) {
        final float[] floatArray = toFloatArray(list);
        matrix.mapPoints(floatArray);
        return toPointList(floatArray);
    }

    /**
     * While pressed, only index 2 can be grabbed; otherwise every index can.
     */
    public final boolean canHandle(final int index) {
        return !this.pressed || index == 2;
    }

    // Quad around the handle of the given edge, extended by extent on both sides of the edge.
    public final List<PointF> computeHandleQuad(final int edge, final float extent) {
        // Control points 2*edge and 2*edge+1 are the quarter and three-quarter points of the edge. The
        // offset runs perpendicular to that edge.
        final List<PointF> controlPoints = this.getControlPoints();
        final PointF quarterPoint = controlPoints.get(edge * 2);
        final PointF threeQuarterPoint = controlPoints.get(edge * 2 + 1);
        final List<PointF> edgeMidpoints = this.getEdgeMidpoints();
        final PointF midpoint = edgeMidpoints.get(edge);
        // The angle of the quarter-to-three-quarter segment plus 90 gives the edge's normal. For
        // the edge (0,0) to (100,0), the control points (25,0) and (75,0) give 90, and extent 10
        // yields the quad (25,10), (75,10), (75,-10), (25,-10).
        final double normalAngle = angleOf(quarterPoint, threeQuarterPoint) + 90.0;
        final PointF offsetPoint = offsetPoint(midpoint, extent, normalAngle);
        final PointF offsetPoint2 = offsetPoint(midpoint, -extent, normalAngle);
        final ArrayList<PointF> list = new ArrayList<PointF>();
        list.add(new PointF(quarterPoint.x + (offsetPoint.x - midpoint.x), quarterPoint.y + (offsetPoint.y - midpoint.y)));
        list.add(new PointF(threeQuarterPoint.x + (offsetPoint.x - midpoint.x), threeQuarterPoint.y + (offsetPoint.y - midpoint.y)));
        list.add(new PointF(threeQuarterPoint.x + (offsetPoint2.x - midpoint.x), threeQuarterPoint.y + (offsetPoint2.y - midpoint.y)));
        list.add(new PointF(quarterPoint.x + (offsetPoint2.x - midpoint.x), quarterPoint.y + (offsetPoint2.y - midpoint.y)));
        return list;
    }

    /**
     * Bounding-box area divided by 800, clamped to 25..50. A 100x100 box gives 12.5, so 25; a
     * 200x200 box gives 50. An empty point list throws on get(0).
     */
    public final float computeHitRadius() {
        float minX = this.points.get(0).x;
        float minY = this.points.get(0).y;
        float maxX = this.points.get(0).x;
        float maxY = this.points.get(0).y;
        for (int i = 1; i < this.points.size(); ++i) {
            minX = Math.min(this.points.get(i).x, minX);
            minY = Math.min(this.points.get(i).y, minY);
            maxX = Math.max(this.points.get(i).x, maxX);
            maxY = Math.max(this.points.get(i).y, maxY);
        }
        return Math.min(50.0f, Math.max(25.0f, (maxY - minY) * (maxX - minX) * 50.0f / 100.0f / 100.0f / 4.0f));
    }

    public final boolean isActive() {
        return this.selected || this.locked;
    }

    /**
     * New PointF objects are made so later changes to the source list's points do not move this
     * shape.
     */
    public final void copyPointsFrom(final List<PointF> list) {
        this.points.clear();
        final Iterator<PointF> iterator = list.iterator();
        while (iterator.hasNext()) {
            final PointF pointF = iterator.next();
            this.points.add(new PointF(pointF.x, pointF.y));
        }
    }

    /**
     * Returns 2n points. Entries 2i and 2i+1 are the midpoints between edge i's midpoint and its
     * start and end corners, i.e. its quarter and three-quarter points.
     */
    public final List<PointF> getControlPoints() {
        final List<PointF> edgeMidpoints = this.getEdgeMidpoints();
        final ArrayList<PointF> list = new ArrayList<PointF>();
        for (int i = 0; i < this.points.size(); ) {
            final PointF midpoint = edgeMidpoints.get(i);
            final PointF nearStart = new PointF((this.points.get(i).x + midpoint.x) / 2.0f, (this.points.get(i).y + midpoint.y) / 2.0f);
            ++i;
            final PointF nearEnd = new PointF((this.points.get(i % this.points.size()).x + midpoint.x) / 2.0f, (this.points.get(i % this.points.size()).y + midpoint.y) / 2.0f);
            list.add(nearStart);
            list.add(nearEnd);
        }
        return list;
    }

    /**
     * Entry i is the midpoint of corner i and corner i+1; the last one wraps to corner 0.
     */
    public final List<PointF> getEdgeMidpoints() {
        final ArrayList<PointF> list = new ArrayList<PointF>();
        int i = 0;
        while (i < this.points.size()) {
            final PointF start = this.points.get(i);
            ++i;
            final PointF end = this.points.get(i % this.points.size());
            list.add(new PointF((start.x + end.x) / 2.0f, (start.y + end.y) / 2.0f));
        }
        return list;
    }

    /**
     * Divides by 4 whatever the point count, so the result is the average only for four corners.
     */
    public final PointF getCenter() {
        float sumX = 0.0f;
        float sumY = 0.0f;
        final Iterator<PointF> iterator = this.points.iterator();
        while (iterator.hasNext()) {
            final PointF point = iterator.next();
            sumX += point.x;
            sumY += point.y;
        }
        return new PointF(sumX / 4.0f, sumY / 4.0f);
    }

    /**
     * Lowest set bit among the first points.size() bits, or -1 if none. For example, hitTest's
     * 1024 | 4 gives 2.
     */
    public final int indexOfFirstBit(int bits) {
        int index = 0;
        while (true) {
            if (index < this.points.size()) {
                if ((bits >> index & 0x1) == 0x1) {
                    break;
                }
                ++index;
            }
            else {
                index = -1;
                break;
            }
        }
        return index;
    }

    // Result: 2048 inside, 256 outside, 512 | edge bit on an edge handle, 1024 | corner bit on a corner.
    public final int hitTest(final float x, final float y) {
        final PointF touch = new PointF(x, y);
        this.touchOffsetX = 0.0f;
        this.touchOffsetY = 0.0f;
        int result = 2048;
        // Baseline result before handles are checked: 2048 if the touch is inside the polygon, 256
        // if it is outside.
        int hit = TouchGeometry.isPointInPolygon(touch, this.points) ? 2048 : 256;
        final float radius = this.computeHitRadius();
        // Each edge quad that contains the touch overwrites hit, so where quads overlap the
        // highest edge index wins.
        for (int j = 0; j < this.points.size(); ++j) {
            if (TouchGeometry.isPointInPolygon(touch, this.computeHandleQuad(j, radius))) {
                hit = 1 << j | 512;
            }
        }
        // Corners take precedence. The first corner whose 2*radius square contains the touch ends
        // the loop. If canHandle refuses that corner, the result stays 2048 and the edge/inside
        // result is dropped.
        int currentCornerBit = 0;
        while (true) {
            if (currentCornerBit >= this.points.size()) {
                result = hit;
                break;
            }
            if (Math.abs(this.points.get(currentCornerBit).x - touch.x) < radius && Math.abs(this.points.get(currentCornerBit).y - touch.y) < radius) {
                if (this.canHandle(currentCornerBit)) {
                    result = 1 << currentCornerBit | 1024;
                }
                break;
            }
            else {
                ++currentCornerBit;
            }
        }
        Logger.debug("drawable-view", "HitRet: " + result);
        return result;
    }

    /**
     * Scales about the center and keeps the new points only if some edge is longer than 100. A
     * 120-sided square scaled by 0.8 becomes 96-sided, so that shrink is rejected.
     */
    public final void scale(final float factor) {
        final Matrix matrix = new Matrix();
        final PointF center = this.getCenter();
        matrix.postScale(factor, factor, center.x, center.y);
        final List<PointF> transformPoints = transformPoints(matrix, this.points);
        if (!hasLongEdge(transformPoints)) {
            return;
        }
        this.points.clear();
        this.points.addAll(transformPoints);
    }

    public final void setMode(final int fillMode) {
        if (fillMode != this.fillMode) {
            this.fillMode = fillMode;
        }
    }

    /**
     * Lists that are null or do not hold four points are ignored. The list itself is stored, so
     * later changes the caller makes to it move this shape; outlinePath is reset and fillMode set
     * to 256.
     */
    public final void setPoints(final List<PointF> points) {
        if (points == null || points.size() != 4) {
            return;
        }
        this.points = points;
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.outlinePath = new Path();
        this.setMode(256);
    }

    /**
     * Replaces the list with new PointF objects, so lists that shared the old points no longer
     * follow the shape.
     */
    public final void transform(final Matrix matrix) {
        this.points = transformPoints(matrix, this.points);
    }

    /**
     * Mutates the PointF objects in place, so any list sharing them also moves.
     */
    public final void translate(final float dx, final float dy) {
        for (final PointF point : this.points) {
            point.x += dx;
            point.y += dy;
        }
    }

    /**
     * Returns the shared buffer, which the next call overwrites.
     */
    public final float[] getPointArray() {
        for (int size = this.points.size(), i = 0; i < size; ++i) {
            this.pointsBuffer[i * 2] = this.points.get(i).x;
            this.pointsBuffer[i * 2 + 1] = this.points.get(i).y;
        }
        return this.pointsBuffer;
    }

    public final List<PointF> copyPoints() {
        final ArrayList<PointF> list = new ArrayList<PointF>();
        for (int i = 0; i < this.points.size(); ++i) {
            list.add(new PointF(this.points.get(i).x, this.points.get(i).y));
        }
        return list;
    }

    /**
     * Direction from from to to in degrees, normalized; the constant converts radians to degrees.
     * Identical points give 0, and (0,0) to (0,10) gives 90.
     */
    public static double angleOf(final PointF from, final PointF to) {
        if (from.x == to.x && from.y == to.y) {
            return 0.0;
        }
        return normalizeAngle(Math.atan2(to.y - from.y, to.x - from.x) * 57.29577951308232);
    }
}
