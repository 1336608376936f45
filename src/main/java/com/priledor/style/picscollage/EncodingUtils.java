package com.priledor.style.picscollage;

import android.util.Base64;

/**
 * Base64 text for the SDK's encrypted strings, written without line breaks.
 */
public final class EncodingUtils {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private EncodingUtils() {
    }
}
