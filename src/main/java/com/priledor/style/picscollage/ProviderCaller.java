/*
 * Calls a method on a content provider through the application's ContentResolver and tries again
 * while the answer is null. It makes up to three attempts with a 3 ms pause after each, then a
 * final attempt whose result is returned as it is. An exception from any attempt returns null.
 * call3 does the same with the context held by AppContext2.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class ProviderCaller
{

    public static Bundle callWithRetry(Context context, Uri uri, String method, Bundle extras) {

        // Retries while the provider returns no result
        int retry = 3;

        try {
            for (int i = 0; i < retry; i++) {
                // The provider call gets no string argument; all input goes in extras, which may
                // be null.
                Bundle bundle = context.getApplicationContext().getContentResolver().call(
                        uri,
                        method,
                        null,
                        extras
                );

                if (bundle != null) {
                    return bundle;
                }

                try {
                    // Thread.sleep takes milliseconds, so four calls that all return null wait
                    // about 9 ms in total.
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries; sleep clears the interrupt flag, so it is set
                    // again for the caller.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return context.getApplicationContext().getContentResolver().call(
                    uri,
                    method,
                    null,
                    extras
            );
        } catch (Throwable t) {
            // An exception from any attempt, such as an unknown provider authority, stops the
            // remaining tries and returns null.
            return null;
        }
    }

    public static Bundle call3(Uri uri, String method, Bundle extras) {
        // If AppContext2 holds no context, the resulting exception is caught inside callWithRetry
        // and null is returned.
        return callWithRetry(AppContext2.getContext(), uri, method, extras);
    }
}
