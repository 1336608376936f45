package com.priledor.style.picscollage;

import java.nio.charset.StandardCharsets;

/**
 * Reads a raw resource as text (the filters keep some shaders there).
 */
public final class RawResourceReader {

    private RawResourceReader() {
    }

    /** The resource's text, or null when it can't be read. */
    public static String readRawResource(int resId) {
        byte[] bytes = ResourceReader.readRawResource(AppContext.getContext(), resId);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }
}
