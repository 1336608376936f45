package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a taken photo where another app asked for it (the EXTRA_OUTPUT uri of a capture intent).
 */
public final class PhotoSaver {

    private PhotoSaver() {
    }

    /**
     * Returns whether all bytes were written; a uri that cannot be opened writes nothing.
     */
    public static boolean writeBytesToUri(Context context, byte[] bytes, Uri uri) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            out.write(bytes);
            return true;
        } catch (IOException | SecurityException e) {
            DebugLog.logError(e);
            return false;
        }
    }
}
