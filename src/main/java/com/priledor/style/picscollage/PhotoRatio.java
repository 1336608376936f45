package com.priledor.style.picscollage;

/**
 * An aspect ratio choice for the collage, such as 16:9: its label, icon and the two sides.
 */
public final class PhotoRatio {
    public final String label;
    public final int icon;
    public final int widthRatio;
    public final int heightRatio;
    public boolean selected;

    public PhotoRatio(int widthRatio, int heightRatio, int icon) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.icon = icon;
        this.label = widthRatio + ":" + heightRatio;
    }
}
