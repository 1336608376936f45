package com.priledor.style.picscollage;

/**
 * Holds a pair of width and height values.
 */
public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Defaults to 1x1 rather than 0x0.
     */
    public Size() {
        this(1f, 1f);
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }
}
