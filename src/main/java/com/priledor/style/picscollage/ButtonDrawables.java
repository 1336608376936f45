/*
 * Builds rounded-rectangle button backgrounds from color ints. On Lollipop and later, each ripple
 * factory wraps a state list in a RippleDrawable: the ripple color is the darkened normal color
 * and the mask is a solid round rect. Below Lollipop the state list is returned on its own. The
 * state lists map the disabled state, the pressed/focused/activated states and a catch-all default
 * to GradientDrawables that share one corner radius. A color of -1 means "add no entry for this
 * state". Because -1 is also opaque white (0xffffffff), white can never be used as a pressed or
 * disabled color.
 */
package com.priledor.style.picscollage;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;

import java.util.Arrays;

public final class ButtonDrawables {

    /**
     * The pressed color is the input darkened to 80%, with a fixed corner radius of 2dp converted
     * to pixels.
     */
    public static Drawable createButtonDrawable(int color) {
        float dp2 = DisplayUtils.dpToPx(2);
        return createRippleDrawable(color, darkenColor(color), dp2);
    }

    public static Drawable createWhiteRippleDrawable(float radius) {
        // This color has alpha 0x30, so ensureOpaqueColor replaces it in the mask with the fixed
        // opaque fallback.
        final int pressedColor = Color.parseColor("#30ffffff");
        // The value 0 is fully transparent, so the resting button draws nothing. darkenColor(0)
        // gives opaque black as the ripple color.
        final int normalColor = 0;
        final int disabledColor = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(darkenColor(normalColor)),
                    createStateListDrawable(normalColor, pressedColor, disabledColor, radius),
                    createRoundRectDrawable(ensureOpaqueColor(pressedColor), radius)
            );
        }

        return createStateListDrawable(normalColor, pressedColor, disabledColor, radius);
    }

    /**
     * -1 for disabled means the state list gets no disabled entry, so a disabled button falls
     * through to the normal color.
     */
    public static Drawable createRippleDrawable(int normalColor, int pressedColor, float radius) {
        final int disabledColor = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mask is built from the pressed color made opaque. Any translucent pressed color
            // becomes the fixed fallback color.
            return new RippleDrawable(ColorStateList.valueOf(darkenColor(normalColor)),
                    createStateListDrawable(normalColor, pressedColor, disabledColor, radius),
                    createRoundRectDrawable(ensureOpaqueColor(pressedColor), radius)
            );
        }

        return createStateListDrawable(normalColor, pressedColor, disabledColor, radius);
    }

    /**
     * The stroke width is in pixels. The normal and pressed states can each have their own stroke
     * color.
     */
    public static Drawable createStrokedRippleDrawable(int normalColor, int pressedColor, int normalStrockColor, int pressedStrockColor, int width, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(darkenColor(normalColor)),
                    createStrokedStateDrawable(normalColor, pressedColor, normalStrockColor, pressedStrockColor, width, radius),
                    createRoundRectDrawable(ensureOpaqueColor(pressedColor), radius)
            );
        }

        return createStrokedStateDrawable(normalColor, pressedColor, normalStrockColor, pressedStrockColor, width, radius);
    }

    /**
     * On Lollipop and later, both the pressed and disabled colors are -1, so the state list holds
     * only the default entry and the ripple alone gives press feedback. Below Lollipop, a darkened
     * pressed entry is used instead.
     */
    public static Drawable createColoredRippleDrawable(int color, float radius) {

        final int disabledColor = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(darkenColor(color)),
                    createStateListDrawable(color, disabledColor, disabledColor, radius),
                    createRoundRectDrawable(ensureOpaqueColor(color), radius)
            );
        }

        return createStateListDrawable(color, darkenColor(color), disabledColor, radius);
    }

    /**
     * A color with any alpha below 255 is swapped for the fixed opaque color 0xfffea50b. Opaque
     * colors are returned unchanged.
     */
    public static int ensureOpaqueColor(int color) {
        return (Color.alpha(color) < 255) ? 0xfffea50b : color;
    }

    /**
     * Each RGB channel is multiplied by 0.8 and truncated, and alpha is dropped, so the result is
     * always opaque. Example: 0xff8040c8 gives 128→102, 64→51, 200→160, which is 0xff6633a0.
     * Transparent 0 becomes opaque black.
     */
    public static int darkenColor(int color) {
        final double RATIO = .8; // darken the color to 80%
        final double R = ((color >> 16) & 0xff) * RATIO;
        final double G = ((color >> 8) & 0xff) * RATIO;
        final double B = (color & 0xff) * RATIO;
        return Color.rgb((int) R, (int) G, (int) B);
    }

    public static Drawable createRoundRectDrawable(int color, float radius) {
        // RoundRectShape takes eight values, an x and y radius for each corner, so all corners
        // share one radius. The null inner rect makes the shape filled.
        float radii[] = new float[8];
        Arrays.fill(radii, radius);
        RoundRectShape r = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(r);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * StateListDrawable uses the first entry whose state set matches. The disabled entry and the
     * pressed/focused/activated entries must therefore come before the empty set, which matches
     * every state. If the empty set were added first, it would hide all the others.
     */
    public static StateListDrawable createStateListDrawable(int normalColor, int pressedColor, int disabledColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabledColor != -1) {
            // The negative attribute matches when the view is not enabled.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, createRoundedDrawable(disabledColor, radius));
        }

        if (pressedColor != -1) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(pressedColor, radius));
            drawable.addState(new int[]{android.R.attr.state_focused}, createRoundedDrawable(pressedColor, radius));
            drawable.addState(new int[]{android.R.attr.state_activated}, createRoundedDrawable(pressedColor, radius));
        }

        drawable.addState(new int[]{}, createRoundedDrawable(normalColor, radius));

        return drawable;
    }

    /**
     * Works the same as createStateListDrawable but has no disabled entry, and each state gets its
     * own stroke color.
     */
    private static StateListDrawable createStrokedStateDrawable(int normalColor, int pressedColor, int normalStrockColor, int pressedStrockColor, int width, float radius) {
        StateListDrawable drawable = new StateListDrawable();


        if (pressedColor != -1) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, createStrokedRoundedDrawable(pressedColor, pressedStrockColor, width, radius));
            drawable.addState(new int[]{android.R.attr.state_focused}, createStrokedRoundedDrawable(pressedColor, pressedStrockColor, width, radius));
            drawable.addState(new int[]{android.R.attr.state_activated}, createStrokedRoundedDrawable(pressedColor, pressedStrockColor, width, radius));
        }

        drawable.addState(new int[]{}, createStrokedRoundedDrawable(normalColor, normalStrockColor, width, radius));

        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    private static GradientDrawable createStrokedRoundedDrawable(int color, int strockColor, int width, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(width, strockColor);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * The stroke width comes from a dimension resource in pixels. The fill is transparent normally
     * and 0x1a000000 (about 10% black) when pressed. The stroke color is the same in both states.
     */
    public static Drawable createCardDrawable(int normalStrockColor, int radius) {
        final int widht = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.yn);
        return createStrokedRippleDrawable(0, 0x1a000000, normalStrockColor, normalStrockColor, widht, radius);
    }

    public static Drawable createOverlayDrawable(int radius) {
        // The normal fill is 0x4c000000 (about 30% black) and the pressed fill is 0x7f000000
        // (about 50% black). The int radius widens to float.
        return createRippleDrawable(0x4c000000, 0x7f000000, radius);
    }
}
