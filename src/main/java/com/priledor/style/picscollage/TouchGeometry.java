package com.priledor.style.picscollage;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

/**
 * Pure static helpers for two-finger touch geometry: midpoint, span/distance,
 * rotation angle, and point-in-polygon. No state, no allocations per call.
 */
public final class TouchGeometry {

    /** Sets {@code point} to the midpoint of a two-pointer event. */
    public static void setMidpoint(PointF point, MotionEvent event) {
        // Reads pointer indices 0 and 1 only, so the event needs at least two pointers; further
        // pointers are ignored.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2f, y / 2f);
    }

    /** Distance between the two pointers in a two-pointer event. */
    public static float getSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Euclidean distance between two points. */
    public static float distance(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Rotation angle (degrees) of the line connecting two pointers. */
    public static float getRotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        // atan2 gives -180..180 degrees. View y grows downward, so positive angles turn clockwise
        // on screen.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /** Ray-casting point-in-polygon test. */
    public static boolean isPointInPolygon(PointF point, List<PointF> polygon) {
        boolean result = false;
        int size = polygon.size();
        // j runs one ahead and wraps through j % size, so the last vertex joins the first. An
        // empty polygon returns false.
        for (int i = 0, j = 1; i < size; i++, j++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j % size);
            // Horizontal edges are skipped; they would divide by zero at the intersection step.
            if (a.y == b.y) {
                continue;
            }
            if (point.y < Math.min(a.y, b.y)) {
                continue;
            }
            // The half-open range [min, max) counts a vertex shared by two edges once.
            if (point.y >= Math.max(a.y, b.y)) {
                continue;
            }
            double x = (double) (point.y - a.y) * (b.x - a.x) / (b.y - a.y) + a.x;
            // Counts crossings to the right of the point; an odd count means inside.
            if (x > point.x) {
                result = !result;
            }
        }
        return result;
    }
}
