/*
 * Implements a collage layout as one Polygon per image source plus four edges outlining a
 * rectangle. setSources replaces the polygons. setRegion rebuilds the edges and resizes every
 * polygon. Polygons added after the last setRegion keep zero points and no path until setRegion
 * runs again.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class PolygonSetImpl implements CollageLayout {
    private List<Polygon> polygons;
    private List<Edge> edges;

    public PolygonSetImpl(List<ImageSource> list){
        this.polygons = new ArrayList();
        this.edges = new ArrayList();
        addPolygons(list);
    }

    @Override
    public final void setSources(List<ImageSource> list){
        this.polygons.clear();
        addPolygons(list);
    }

    private void addPolygons(List<ImageSource> list){
        for(ImageSource imageSource : list){
            Polygon polygon = new Polygon(imageSource.points);
            this.polygons.add(polygon);
        }
    }

    @Override
    public final void setRegion(RectF rectF){
        // Corner objects are shared between edges; top-left, for example, is the same PointF in
        // the left and top edges.
        PointF topLeft = new PointF(rectF.left,rectF.top);
        PointF topRight = new PointF(rectF.right,rectF.top);
        PointF bottomLeft = new PointF(rectF.left,rectF.bottom);
        PointF bottomRight = new PointF(rectF.right,rectF.bottom);
        Edge leftEdge = new Edge(topLeft,bottomLeft);
        Edge topEdge = new Edge(topLeft,topRight);
        Edge rightEdge = new Edge(topRight,bottomRight);
        Edge bottomEdge = new Edge(bottomLeft,bottomRight);
        this.edges.clear();
        this.edges.add(leftEdge);
        this.edges.add(topEdge);
        this.edges.add(rightEdge);
        this.edges.add(bottomEdge);
        for(Polygon polygon : this.polygons){
            // Only the truncated size is passed, so polygon coordinates span 0..width and
            // 0..height whatever the region's left and top.
            polygon.resize((int)rectF.width(),(int)rectF.height());
        }
    }

    @Override
    public final int getItemCount() {
        return this.polygons.size();
    }

    @Override
    public final List<Edge> getSlots() {
        // Returns the live list, which setRegion clears and refills.
        return this.edges;
    }

    @Override
    public final Polygon getItemAt(int i) {
        return this.polygons.get(i);
    }
}
