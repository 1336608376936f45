package com.priledor.style.picscollage;

/**
 * A turn of an image by a multiple of 90 degrees (counter-clockwise), after an optional
 * left-right mirror. A vertical flip is the mirror turned by 180 degrees. Transforms are values:
 * every operation gives a new one.
 */
public final class ImageTransform {

    public static final ImageTransform NORMAL = new ImageTransform(0, false);
    private static final ImageTransform HORIZONTAL_FLIP = new ImageTransform(0, true);
    private static final ImageTransform VERTICAL_FLIP = new ImageTransform(180, true);

    /**
     * Counter-clockwise degrees: 0, 90, 180 or 270.
     */
    public final int rotation;
    public final boolean mirrored;

    private ImageTransform(int rotation, boolean mirrored) {
        this.rotation = ((rotation % 360) + 360) % 360 / 90 * 90;
        this.mirrored = mirrored;
    }

    /**
     * Mode 0 is no change, 1 a left-right flip, 2 an upside-down flip, 3 both flips.
     */
    public static ImageTransform fromInt(int mode) {
        switch (mode) {
            case 1:
                return HORIZONTAL_FLIP;
            case 2:
                return VERTICAL_FLIP;
            case 3:
                return new ImageTransform(180, false);
            default:
                return NORMAL;
        }
    }

    public static ImageTransform of(int mode) {
        return fromInt(mode);
    }

    public static ImageTransform fromRotation(int degrees) {
        return new ImageTransform(degrees, false);
    }

    public static ImageTransform create(int degrees) {
        return fromRotation(degrees);
    }

    /**
     * The same turn, mirrored first when the flag is not 0.
     */
    public ImageTransform withMirror(int mirror) {
        return new ImageTransform(rotation, mirror != 0);
    }

    /**
     * This transform followed by another one.
     */
    public ImageTransform combine(ImageTransform next) {
        // Mirroring reverses the direction of any turn made before it.
        int turned = next.mirrored ? next.rotation - rotation : next.rotation + rotation;
        return new ImageTransform(turned, mirrored != next.mirrored);
    }

    /**
     * This transform followed by an operation: 1 flips left-right, 2 flips upside-down, any
     * other value turns by that many degrees.
     */
    public ImageTransform apply(int operation) {
        if (operation == 1) {
            return combine(HORIZONTAL_FLIP);
        }
        if (operation == 2) {
            return combine(VERTICAL_FLIP);
        }
        return combine(fromRotation(operation));
    }

    public ImageTransform inverse() {
        // A mirrored transform undoes itself.
        return mirrored ? this : new ImageTransform(-rotation, false);
    }

    public boolean swapsWidthHeight() {
        return rotation % 180 != 0;
    }

    /**
     * Texture coordinates for the quad corners bottom-left, bottom-right, top-left, top-right,
     * showing the image with this transform.
     */
    public float[] getTextureCoords() {
        float[] base = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        float[] coords = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = base[i] - 0.5f;
            float y = base[i + 1] - 0.5f;
            if (mirrored) {
                x = -x;
            }
            for (int turn = 0; turn < rotation / 90; turn++) {
                float t = x;
                x = -y;
                y = t;
            }
            coords[i] = x + 0.5f;
            coords[i + 1] = y + 0.5f;
        }
        return coords;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageTransform)) {
            return false;
        }
        ImageTransform other = (ImageTransform) o;
        return rotation == other.rotation && mirrored == other.mirrored;
    }

    @Override
    public int hashCode() {
        return rotation * 2 + (mirrored ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ImageTransform{rotation=" + rotation + ", mirrored=" + mirrored + '}';
    }
}
