/*
 * Wraps an Android Context with an optional label, and defines a callback that takes a success
 * flag plus the holder. ResultNotifier packages one call of that callback as a Runnable, so the
 * call runs on whatever thread executes it.
 */
package com.priledor.style.picscollage;

import android.content.Context;

public class ContextHolder {
    public static final String TAG = "ezn";
    public Context context;
    public String label;

    public interface Callback {
        void onResult(boolean z, ContextHolder contextHolder);
    }

    public ContextHolder(Context context) {
        this.context = context;
    }

    static final class ResultNotifier implements Runnable {
        final ContextHolder holder;
        final ContextHolder.Callback callback;
        final boolean success;

        public ResultNotifier(ContextHolder contextHolder, ContextHolder.Callback callback, boolean success) {
            this.holder = contextHolder;
            this.callback = callback;
            this.success = success;
        }

        @Override
        public final void run() {
            // Passes the captured flag and holder through unchanged; the callback must be non-null
            // by the time this runs.
            callback.onResult(success, holder);
        }
    }
}
