/*
 * Wraps drawables with a state-dependent tint: the first four state sets take enabledColor, the
 * negated state takes disabledColor, and anything else takes defaultColor.
 */
package com.priledor.style.picscollage;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.content.res.ResourcesCompat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableUtils2 {
    public static Drawable tintDrawable(Drawable drawable, int defaultColor, int enabledColor, int disabledColor) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        // ColorStateList picks the first state set that matches, so the empty set must stay last
        // as the catch-all; moved earlier, it would hide every other color.
        DrawableCompat.setTintList(wrapped, new ColorStateList(new int[][]{new int[]{16842919}, new int[]{16842908}, new int[]{16843518}, new int[]{16842913}, new int[]{-16842910}, new int[0]}, new int[]{enabledColor, enabledColor, enabledColor, enabledColor, disabledColor, defaultColor}));
        return wrapped;
    }

    public static Drawable loadTintedDrawable(int resId, int defaultColor, int enabledColor) {
        // Uses a fixed color for the disabled state.
        return loadTintedDrawableWithFallback(resId, defaultColor, enabledColor, -7829368);
    }

    public static Drawable loadTintedDrawableWithFallback(int resId, int defaultColor, int enabledColor, int disabledColor) {
        Drawable drawable;
        try {
            drawable = ResourcesCompat.getDrawable(AppContext.getContext().getResources(), resId, null);
        } catch (Exception e) {
            // Falls back to the framework lookup when the compat loader throws.
            drawable = AppContext.getContext().getResources().getDrawable(resId);
        }
        return tintDrawable(drawable, defaultColor, enabledColor, disabledColor);
    }
}
