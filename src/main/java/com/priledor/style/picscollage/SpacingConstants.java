/*
 * Holds 8 dp converted to pixels once, when the class is first loaded.
 */
package com.priledor.style.picscollage;

public final class SpacingConstants {
    public static final int itemSpacing = DisplayUtils.dpToPx(8);
}
