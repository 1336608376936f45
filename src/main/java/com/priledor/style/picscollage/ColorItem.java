/*
 * Holds one lipstick or hair-dye swatch; getEventName prefixes its name by type, and any type
 * other than HairDye, null included, gets the lipstick prefix.
 */
package com.priledor.style.picscollage;

public final class ColorItem {
    public int intensity;

    public String colorHex;

    public String colorName;

    public ColorType type;

    public boolean premium;

    public final String getEventName() {
        if (type == ColorType.HairDye) {
            return "Edit_HairColor_" + colorName;
        }
        return "Edit_LipSticker_" + colorName;
    }

    public enum ColorType {
        LipSTicker,
        HairDye
    }

}
