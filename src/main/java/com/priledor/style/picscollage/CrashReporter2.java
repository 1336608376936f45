package com.priledor.style.picscollage;

import android.util.Log;

/**
 * The crash log: lines and events recorded on the way to a crash, written to the system log under
 * the "CrashReporter" tag so they stand next to the crash's own trace.
 */
public final class CrashReporter2 {
    private static final String TAG = "CrashReporter";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
