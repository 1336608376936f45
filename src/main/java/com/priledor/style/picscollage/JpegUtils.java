package com.priledor.style.picscollage;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads a JPEG held in memory.
 */
public final class JpegUtils {

    private JpegUtils() {
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the JPEG
     * asks for, as the media store records it; 0 when it has none or the bytes are no JPEG.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
