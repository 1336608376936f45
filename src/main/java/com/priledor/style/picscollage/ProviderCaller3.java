/*
 * Calls a provider method by URI through the application context's ContentResolver and retries
 * while the result is null. callWithRetry makes up to three attempts, pausing 3 ms after each
 * null, then makes one final call. It returns null for a null context or URI, on any exception, or
 * when interrupted. callAsync runs callWithRetry on a new thread and discards the result.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class ProviderCaller3 {

    public static Bundle callWithRetry(final Context context, final Uri uri, String method, String arg, Bundle extras) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            for (int attempt = 0; attempt < 3; attempt++) {
                final Bundle out = context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
                if (out != null) {
                    return out;
                }
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries; the flag is set again for the caller.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // The fourth call's result is returned as is, null included, with no pause after it.
            return context.getApplicationContext().getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns at once and always passes null as the arg string.
     */
    public static void callAsync(final Context context, final Uri uri, String method, Bundle extras) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ProviderCaller3.callWithRetry(context, uri, method, null, extras);
            }
        }).start();
    }

}
