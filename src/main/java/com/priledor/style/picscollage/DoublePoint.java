package com.priledor.style.picscollage;

/**
 * A point with double coordinates, used by the polygon hit tests (LineSegment,
 * PointInPolygonTester).
 */
public final class DoublePoint {
    public final double x;
    public final double y;

    public DoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final String toString() {
        return String.format("(%s,%s)", x, y);
    }
}
