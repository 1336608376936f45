package com.priledor.style.picscollage;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/** Loads a drawable resource in one colour (the assistive key's menu icons). */
public final class DrawableTintUtils {

    public static Drawable getTintedDrawable(int resId, int color) {
        Drawable drawable = ResourcesCompat.getDrawable(AppContext.getContext().getResources(), resId, null);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
