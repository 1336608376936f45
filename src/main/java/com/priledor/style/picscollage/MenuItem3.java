package com.priledor.style.picscollage;

/**
 * One entry of an edit menu: its key (such as "MENU_CROP"), icon and label, and whether it starts
 * selected.
 */
public final class MenuItem3 {
    public final String name;
    public final int iconResId;
    public final int textResId;
    public boolean selected;

    public MenuItem3(String name, int iconResId, int textResId) {
        this.name = name;
        this.iconResId = iconResId;
        this.textResId = textResId;
    }
}
