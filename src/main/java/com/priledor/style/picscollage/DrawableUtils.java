/*
 * Builds rounded-corner button backgrounds: a StateListDrawable that swaps to a pressed fill. On
 * Lollipop and later it is wrapped in a RippleDrawable whose mask is a rounded ShapeDrawable, and
 * plain state lists are the fallback on older releases. Ripple and pressed colors come from
 * darken, which scales each RGB channel by 0.8 and drops alpha.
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

public final class DrawableUtils {
    /**
     * Uses a 2 dp corner radius and a darkened copy of the resource color as the pressed fill.
     */
    public static Drawable createColorResDrawable(int colorRes) {
        float radius = DisplayUtils.dpToPx(2);
        int color = AppContext.getContext().getResources().getColor(colorRes);
        return createRippleDrawable(color, darken(color), radius);
    }

    public static Drawable createRippleDrawable(int color, int pressedColor, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The ripple is tinted with darken(color) and the mask limits it to the rounded
            // rectangle, while the state list still supplies the pressed fill.
            return new RippleDrawable(ColorStateList.valueOf(darken(color)), createStateDrawable(color, pressedColor, radius), createRoundRectDrawable(color, radius));
        }
        return createStateDrawable(color, pressedColor, radius);
    }

    public static Drawable createRippleDrawable(int color, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing -1 as the pressed color makes the state list skip pressed states, so on
            // Lollipop only the ripple shows a press; older releases fall back to a darkened
            // pressed fill.
            return new RippleDrawable(ColorStateList.valueOf(darken(color)), createStateDrawable(color, -1, radius), createRoundRectDrawable(color, radius));
        }
        return createStateDrawable(color, darken(color), radius);
    }

    public static Drawable createDefaultRipple() {
        float radius = DisplayUtils.dpToPx(2);
        // The default fill is 0 (fully transparent) and this translucent white is the pressed
        // fill; darken(0) gives opaque black for the ripple tint.
        int color = Color.parseColor("#30ffffff");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(darken(0)), createStateDrawable(0, color, radius), createRoundRectDrawable(color, radius));
        }
        return createStateDrawable(0, color, radius);
    }

    public static Drawable createRoundRectDrawable(int fgColor, float radius) {
        // Eight values give each of the four corners the same x and y radius.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(fgColor);
        return shapeDrawable;
    }

    /**
     * Alpha is discarded and each channel is truncated after scaling. For example, r 100, g 150, b
     * 200 becomes rgb(80, 120, 160), and -1 becomes rgb(204, 204, 204).
     */
    public static int darken(int color) {
        double r = (color >> 16) & 255;
        double g = (color >> 8) & 255;
        double b = color & 255;
        return Color.rgb((int) (r * 0.8), (int) (g * 0.8), (int) (b * 0.8));
    }

    public static StateListDrawable createStateDrawable(int defaultColor, int pressedColor, float radius) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // -1 doubles as the no-pressed-state marker, so a real pressed color with all bits set is
        // treated the same way.
        if (pressedColor != -1) {
            stateListDrawable.addState(new int[]{16842919}, createCornerDrawable(pressedColor, radius));
            stateListDrawable.addState(new int[]{16842908}, createCornerDrawable(pressedColor, radius));
            stateListDrawable.addState(new int[]{16843518}, createCornerDrawable(pressedColor, radius));
        }
        // The empty state set matches anything, and StateListDrawable uses the first match, so
        // this entry must come last or it would hide the pressed entries.
        stateListDrawable.addState(new int[0], createCornerDrawable(defaultColor, radius));
        return stateListDrawable;
    }

    private static GradientDrawable createCornerDrawable(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * Uses -1 (all bits set) as the base fill with a grey darken(-1) ripple on Lollipop and later;
     * older releases show darken(-1) as the pressed fill instead.
     */
    public static Drawable createSelectorDrawable(float topRadius, float bottomRadius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(darken(-1)), createStateDrawable(-1, topRadius, bottomRadius), createTopRoundedShape(topRadius, bottomRadius));
        }
        return createStateDrawable(darken(-1), topRadius, bottomRadius);
    }

    private static StateListDrawable createStateDrawable(int defaultColor, float topRadius, float bottomRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Here the argument is the pressed fill, not the default. The default entry is always -1,
        // and passing -1 yields a state list with only that entry.
        if (defaultColor != -1) {
            stateListDrawable.addState(new int[]{16842919}, createTopRoundedDrawable(defaultColor, topRadius, bottomRadius));
            stateListDrawable.addState(new int[]{16842908}, createTopRoundedDrawable(defaultColor, topRadius, bottomRadius));
            stateListDrawable.addState(new int[]{16843518}, createTopRoundedDrawable(defaultColor, topRadius, bottomRadius));
        }
        stateListDrawable.addState(new int[0], createTopRoundedDrawable(-1, topRadius, bottomRadius));
        return stateListDrawable;
    }

    private static GradientDrawable createTopRoundedDrawable(int fgColor, float topRadius, float bottomRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Corner pairs run top-left, top-right, bottom-right, bottom-left. The top corners
        // therefore stay square, bottom-right takes bottomRadius and bottom-left takes topRadius.
        gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, bottomRadius, bottomRadius, topRadius, topRadius});
        gradientDrawable.setColor(fgColor);
        return gradientDrawable;
    }

    private static Drawable createTopRoundedShape(float topRadius, float bottomRadius) {
        // Same corner layout as the GradientDrawable above; it serves as the ripple mask, so only
        // its opaque coverage matters.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f, bottomRadius, bottomRadius, topRadius, topRadius}, null, null));
        shapeDrawable.getPaint().setColor(-1);
        return shapeDrawable;
    }
}
