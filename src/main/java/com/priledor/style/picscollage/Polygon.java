/*
 * Keeps a polygon given in relative coordinates and, on each resize, turns it into absolute points
 * and a closed Path for that size. sourcePoints is the caller's list, kept by reference. points
 * holds its own PointF per vertex, which resize overwrites in place, so anyone holding those
 * objects sees the new values. The bounds and center queries read points, so they reflect the last
 * resize and are all zero before the first one.
 */
package com.priledor.style.picscollage;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Polygon {
    public Path path;
    public List<PointF> points;
    public float weight;
    private List<PointF> sourcePoints;
    private List<Edge> edges;
    private RectF bounds;

    public Polygon(List<PointF> list) {
        this.bounds = new RectF();
        this.sourcePoints = list;
        this.points = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            this.points.add(new PointF());
        }
    }

    // Scales the relative source points to the given size and rebuilds the outline path
    public final void resize(int width, int height) {
        for (int index = 0; index < this.sourcePoints.size(); index++) {
            PointF source = this.sourcePoints.get(index);
            PointF scaled = new PointF();
            // Example: source (0.5, 0.25) at 400x200 becomes (200, 50).
            scaled.x = ((float) width) * source.x;
            scaled.y = ((float) height) * source.y;
            this.points.get(index).x = scaled.x;
            this.points.get(index).y = scaled.y;
        }
        buildEdges();
        Path path = new Path();
        // Reads points.get(0), so at least one point is needed; close() adds the final segment
        // back to the first vertex.
        path.moveTo(this.points.get(0).x, this.points.get(0).y);
        for (int index = 1; index < this.points.size(); index++) {
            path.lineTo(this.points.get(index).x, this.points.get(index).y);
        }
        path.close();
        this.path = path;
    }

    /**
     * Links consecutive points, giving n-1 edges for n points; each edge shares the PointF objects
     * in points.
     */
    private void buildEdges() {
        this.edges = new ArrayList<>();
        Iterator<PointF> it = this.points.iterator();
        PointF previous = it.next();
        while (it.hasNext()) {
            PointF current = it.next();
            this.edges.add(new Edge(previous, current));
            previous = current;
        }
    }

    /**
     * Sorts a fresh copy of the x values and takes the first element, so an empty list throws; the
     * other three extremes work the same way.
     */
    public final float getMinX() {
        float[] values = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            values[i] = this.points.get(i).x;
        }
        Arrays.sort(values);
        return values[0];
    }

    public final float getMinY() {
        float[] values = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            values[i] = this.points.get(i).y;
        }
        Arrays.sort(values);
        return values[0];
    }

    public final float getMaxX() {
        float[] values = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            values[i] = this.points.get(i).x;
        }
        Arrays.sort(values);
        return values[values.length - 1];
    }

    public final float getMaxY() {
        float[] values = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            values[i] = this.points.get(i).y;
        }
        Arrays.sort(values);
        return values[values.length - 1];
    }

    public final float getCenterX() {
        return (getMinX() + getMaxX()) / 2.0f;
    }

    public final float getCenterY() {
        return (getMinY() + getMaxY()) / 2.0f;
    }

    /**
     * Reuses one RectF, so a caller keeping the result sees it change on the next call.
     */
    public final RectF getBounds() {
        this.bounds.set(getMinX(), getMinY(), getMaxX(), getMaxY());
        return this.bounds;
    }
}
