package com.priledor.style.picscollage;

/**
 * A watermark choice: its stored name, the drawable drawn on the photo (also its icon in the
 * list), and the string resource of its label (-1 for none).
 */
public final class WaterMark {
    public final String name;
    public final int resId;
    public final int textResId;

    public WaterMark(String name, int resId, int textResId) {
        this.name = name;
        this.resId = resId;
        this.textResId = textResId;
    }
}
