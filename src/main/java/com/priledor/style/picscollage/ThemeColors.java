package com.priledor.style.picscollage;

import android.content.res.TypedArray;

/**
 * Colours of the app's theme: its primary colour (the colour of a clean state, a cool CPU, the
 * default progress and highlights) and the window background.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    private static int themeAttribute(int attr, int fallbackRes) {
        TypedArray array = AppContext.getContext().getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, AppContext.getContext().getResources().getColor(fallbackRes));
        } finally {
            array.recycle();
        }
    }

    public static int getPrimaryColor() {
        return themeAttribute(android.R.attr.colorPrimary, R.color.setting_primary);
    }

    public static int getPrimary() {
        return getPrimaryColor();
    }

    public static int getThemeColor() {
        return getPrimaryColor();
    }

    public static int defaultColor() {
        return getPrimaryColor();
    }

    public static int getCoolColor() {
        return getPrimaryColor();
    }

    public static int getHighlightColor() {
        return themeAttribute(android.R.attr.colorAccent, R.color.setting_primary);
    }

    public static int getWindowBackgroundColor() {
        return themeAttribute(android.R.attr.colorBackground, R.color.white);
    }
}
