/*
 * Reads raw resources fully into memory, as bytes or as UTF-8 text.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    /**
     * Copies the stream in 1024-byte chunks; returns null rather than throwing on IO errors,
     * out-of-memory errors or runtime errors such as a missing resource id.
     */
    public static byte[] readRawResource(Context context, int resId) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.close();
            in.close();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } catch (RuntimeException e) {
        } finally {
            // Closes the stream on the failure paths too, ignoring any error from close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * The raw resource as UTF-8 text (a shader's source), read from the application's resources;
     * null when it cannot be read.
     */
    public static String readRawResource(int resId) {
        byte[] bytes = readRawResource(AppContext.getContext(), resId);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
