/*
 * Pairs two PointF ends and stores the given objects rather than copies.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;

public final class Edge {
    public PointF start;
    public PointF end;

    public Edge(PointF start,PointF end){
        this.start = start;
        this.end = end;
    }
}
