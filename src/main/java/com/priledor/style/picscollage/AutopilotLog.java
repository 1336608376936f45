package com.priledor.style.picscollage;

import android.content.Context;
import android.util.Log;

/**
 * The autopilot's log. Problems with a topic or event (warn, error, reportError, failed checks)
 * are logged as warnings or errors; the rest only when the autopilot tag is loggable.
 */
public final class AutopilotLog {
    private static final String TAG = "Autopilot";
    /** Whether the autopilot's debug output (JSON dumps, checks) is logged. */
    public static boolean isDebug = Log.isLoggable(TAG, Log.DEBUG);

    public static void log(String message) {
        debug(message);
    }

    public static void trace(String message) {
        verbose(message);
    }

    public static void verbose(String message) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, message);
        }
    }

    public static void debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(Context context, String message) {
        Log.w(TAG, message);
    }

    public static void error(Context context, String message) {
        Log.e(TAG, message);
    }

    public static void logError(Context context, String message) {
        error(context, message);
    }

    public static void reportError(Context context, String message) {
        error(context, message);
    }

    /**
     * Reports the message when the condition does not hold.
     */
    public static void check(Context context, boolean condition, String message) {
        if (!condition) {
            reportError(context, message);
        }
    }

    private AutopilotLog() {
    }
}
