/*
 * Copies streams with progress callbacks that may cancel the copy, and closes resources while
 * swallowing errors.
 */
package com.priledor.style.picscollage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
  public interface CopyCallback {
    boolean shouldContinue(int current, int total);
  }

  public static boolean copyStream(InputStream input, OutputStream output,
                                   CopyCallback callback, int bufferSize) throws IOException {
    // Falls back to an estimated total when the stream cannot report its size
    int total = 512000;
    int available = input.available();
    if (available > 0) {
      total = available;
    }
    byte[] buffer = new byte[bufferSize];
    // The callback is asked once before any bytes move; a refusal here returns false with nothing
    // written.
    if (shouldAbortCopy(callback, 0, total)) {
      return false;
    }
    int copied = 0;
    for (; ; ) {
      int read = input.read(buffer, 0, bufferSize);
      if (read == -1) {
        break;
      }
      output.write(buffer, 0, read);
      copied += read;
      if (shouldAbortCopy(callback, copied, total)) {
        return false;
      }
    }
    output.flush();
    return true;
  }

  // A refusing callback only stops the copy while less than 75% is done
  private static boolean shouldAbortCopy(CopyCallback callback, int current, int total) {
    return (callback != null) && (!callback.shouldContinue(current, total)) && ((current * 100) / total < 75);
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
      return;
    } catch (Exception e) {
    }
  }
}
