package com.priledor.style.picscollage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    /**
     * Returns the whole raw resource, or null on I/O failure, out of memory, or a runtime error
     * such as a missing id. Callers must handle null.
     */
    public static byte[] readRawResource(Context context, int i) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until read returns -1.
        byte[] buffer = new byte[1024];
        InputStream openRawResource = null;
        try {
            openRawResource = context.getResources().openRawResource(i);
            while (true) {
                int read = openRawResource.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.close();
            openRawResource.close();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
        } catch (OutOfMemoryError e2) {
        } catch (RuntimeException e3) {
        } finally {
            if (openRawResource != null) {
                try {
                    openRawResource.close();
                } catch (IOException e4) {
                }
            }
        }
        return null;
    }

    /**
     * The raw resource as UTF-8 text (a shader's source), read from the application's resources;
     * null when it cannot be read.
     */
    public static String readRawResource(int i) {
        byte[] bytes = readRawResource(AppContext.getContext(), i);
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
