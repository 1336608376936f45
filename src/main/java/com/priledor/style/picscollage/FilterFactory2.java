/*
 * Turns a FilterInfo into an ImageFilter2 by its sourceType: a filter package's effect, or a
 * BitmapEffect loaded from the display path.
 */
package com.priledor.style.picscollage;

import com.lantavel.colorcam.engine.filter.FilterInfo;

public final class FilterFactory2 {
    public static ImageFilter2 createFilter(FilterInfo e) {

        // Null info and unknown source types both yield null.
        if (e == null) {
            return null;
        }

        switch (e.sourceType) {
            case "package":
                return new FilterPackage(e.getDisplayPath(), e.filterName).getEffect();
            case "lookup":
                BitmapEffect lf = new BitmapEffect();
                lf.loadImage(e.getDisplayPath());
                return lf;
            default:
                return null;
        }
    }
}
