/*
 * Maps a level to a color: levels up to 2 use the theme default, and higher bands use fixed
 * values.
 */
package com.priledor.style.picscollage;

public final class ProgressColors {
    public static final int DEFAULT_COLOR = ThemeColors.defaultColor();

    public static int colorForLevel(int level) {
        if (level <= 2) {
            return DEFAULT_COLOR;
        }
        return (level <= 9) ? -24576 : (level <= 15) ? -231896 : -370621;
    }
}
