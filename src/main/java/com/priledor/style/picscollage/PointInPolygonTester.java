/*
 * Decides whether a point lies inside a polygon, given as a list of edge segments plus its
 * bounding box, by counting ray crossings with the even-odd rule. Builder and Bounds are plain
 * holders. A caller fills them while walking the vertices and passes the edges and bounds to the
 * constructor. containsPoint only reads them and keeps no state between calls.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public final class PointInPolygonTester {
    private final List<LineSegment> edges;
    private final Bounds bounds;

    /**
     * The byte argument is ignored; this public constructor only forwards to the private one.
     */
    public PointInPolygonTester(List list, Bounds bounds, byte b) {
        this(list, bounds);
    }

    private PointInPolygonTester(List<LineSegment> list, Bounds bounds) {
        this.edges = list;
        this.bounds = bounds;
    }

    // Ray casting: counts crossings of a ray from just left of the bounding box to the point
    public final boolean containsPoint(DoublePoint doublePoint) {
        boolean outOfBounds = true;
        int inside = 0;
        // Points outside the bounding box, which is inclusive at its edges, return false before
        // any segment math.
        if (!((doublePoint.x < this.bounds.minX) || (doublePoint.x > this.bounds.maxX) || (doublePoint.y < this.bounds.minY) || (doublePoint.y > this.bounds.maxY))) {
            outOfBounds = false;
        }
        if (outOfBounds) {
            return false;
        }
        // The ray starts left of the box by one ten-millionth of its width, so it begins outside
        // the polygon; a width of 100 gives a margin of 0.00001. The ray runs from there, at the
        // box's minY, to the tested point.
        double margin = (this.bounds.maxX - this.bounds.minX) / 10000000.0d;
        int crossings = 0;
        LineSegment ray = new LineSegment(new DoublePoint(this.bounds.minX - margin, this.bounds.minY), doublePoint);
        for (LineSegment edge : this.edges) {
            DoublePoint intersection;
            double x;
            // With both lines sloped, solve slope1*x + b1 = slope2*x + b2, and parallel lines give
            // no intersection. With exactly one line vertical, evaluate the other line at its x.
            // With both vertical, there is no intersection.
            if (!(ray.vertical || edge.vertical)) {
                double slopeDifference = ray.slope - edge.slope;
                if (slopeDifference == 0.0d) {
                    intersection = null;
                } else {
                    x = (edge.intercept - ray.intercept) / slopeDifference;
                    intersection = new DoublePoint(x, (edge.slope * x) + edge.intercept);
                }
            } else if (!ray.vertical || edge.vertical) {
                if (ray.vertical || !edge.vertical) {
                    intersection = null;
                } else {
                    x = edge.start.x;
                    intersection = new DoublePoint(x, (ray.slope * x) + ray.intercept);
                }
            } else {
                x = ray.start.x;
                intersection = new DoublePoint(x, (edge.slope * x) + edge.intercept);
            }
            // The solved point lies on the infinite lines, so it counts only when it falls inside
            // both segments' boxes. An odd total means the point is inside.
            if (intersection != null && edge.containsOnSegment(intersection) && ray.containsOnSegment(intersection)) {
                crossings++;
            }
        }
        if (crossings % 2 != 0) {
            inside = 1;
        }
        return inside != 0;
    }

    public static final class Builder {
        public boolean newRing = false;
        public Bounds bounds = null;
        public List<DoublePoint> points = new ArrayList();
        public List<LineSegment> edges = new ArrayList();
        public boolean firstPoint = true;
    }

    public static final class Bounds {
        public double maxY = Double.NEGATIVE_INFINITY;
        public double minX = Double.NEGATIVE_INFINITY;
        public double maxX = Double.NEGATIVE_INFINITY;
        public double minY = Double.NEGATIVE_INFINITY;

        private Bounds() {
        }

        public Bounds(byte b) {
            this();
        }
    }
}
