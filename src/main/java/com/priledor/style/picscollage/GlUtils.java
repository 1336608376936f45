package com.priledor.style.picscollage;

/**
 * Scratch corners for building texture coordinates: the four corner points, a swap that
 * reorders them for a rotated or mirrored texture, and the array they are written to in
 * top-left, top-right, bottom-left, bottom-right order. Shared and not thread-safe: fill and read
 * them on the GL thread.
 */
public final class GlUtils {

    /** A mutable texture-space point. */
    public static final class Corner {
        public float x;
        public float y;

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static final Corner topLeft = new Corner();
    public static final Corner topRight = new Corner();
    public static final Corner bottomLeft = new Corner();
    public static final Corner bottomRight = new Corner();
    public static final float[] coordinates = new float[8];

    private GlUtils() {
    }

    /** Exchanges the positions of two corners. */
    public static void swap(Corner a, Corner b) {
        float x = a.x;
        float y = a.y;
        a.set(b.x, b.y);
        b.set(x, y);
    }
}
