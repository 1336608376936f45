package com.priledor.style.picscollage;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash and error reports. Reports go to the system log under "CrashReporter", each exception with
 * the keys set through setString since the last one.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /** A value that describes the state around the next reported exception. */
    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, keys.isEmpty() ? "exception" : "exception " + keys, throwable);
        keys.clear();
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }
}
