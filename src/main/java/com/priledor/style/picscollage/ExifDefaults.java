package com.priledor.style.picscollage;

/**
 * How an image fills its view when there is no view to ask: fitted inside it.
 */
public final class ExifDefaults {
    public static final int FIT_INSIDE = 0;
    public static final int CROP = 1;

    public static final int DEFAULT_ORIENTATION = FIT_INSIDE;
    public static final int DEFAULT_DENSITY_DPI = FIT_INSIDE;

    private ExifDefaults() {
    }
}
