package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Placeholder art for thumbnails that are still loading.
 */
final class BitmapUtils3 {

    private BitmapUtils3() {
    }

    /** A light grey square as wide as the thumbnail it stands in for. */
    static Drawable createPlaceholder(Context context, int width) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(0xffe8e8e8);
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(width);
        return drawable;
    }
}
