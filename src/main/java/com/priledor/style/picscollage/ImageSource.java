package com.priledor.style.picscollage;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo area of a collage template: its outline as points in 0..1 fractions of the layout,
 * in drawing order.
 */
public final class ImageSource {
    public final List<PointF> points;

    public ImageSource(List<PointF> points) {
        this.points = points;
    }

    /** An axis-aligned rectangle from (left, top) to (right, bottom), in fractions. */
    public static ImageSource rect(float left, float top, float right, float bottom) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(left, top));
        points.add(new PointF(right, top));
        points.add(new PointF(right, bottom));
        points.add(new PointF(left, bottom));
        return new ImageSource(points);
    }

    public final PointF getPoint(int index) {
        return points.get(index);
    }
}
