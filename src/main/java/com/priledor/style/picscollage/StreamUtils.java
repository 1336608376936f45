/*
 * Holds two static helpers: a lock-free generator of ids in a bounded range and a reader that
 * turns a whole stream into one string.
 */
package com.priledor.style.picscollage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public final class StreamUtils {
    private static final int MAX_VALUE = 16777215;
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    // Returns the current id and advances the counter, wrapping back to 1 past MAX_VALUE.
    public static int nextId() {
        // The compare-and-set loop retries if another thread moved the counter first. At 16777215
        // it returns that value and stores 1, so ids cycle through 1..16777215.
        int current;
        int next;
        do {
            current = idCounter.get();
            next = current + 1;
            if (next > MAX_VALUE) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    public static String readStream(InputStream inputStream, Charset charset) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine strips line terminators, so lines are joined with no separator: "a\nb"
                // becomes "ab".
                stringBuilder.append(readLine);
            }
        } catch (IOException e) {
            // Any read error discards the text read so far and returns "". Closing the reader in
            // finally also closes the given stream.
            return "";
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
