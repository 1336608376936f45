/*
 * Layout contract: it takes a region and image sources, then exposes slot edges and one polygon
 * per item index.
 */
package com.priledor.style.picscollage;

import android.graphics.RectF;

import java.util.List;

public interface CollageLayout {
    void setRegion(RectF region);

    List<Edge> getSlots();

    void setSources(List<ImageSource> sources);

    int getItemCount();

    Polygon getItemAt(int index);
}
