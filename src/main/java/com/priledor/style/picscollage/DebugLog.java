/*
 * Sends errors, messages and tagged messages to CrashReporter only when BuildConfigs.isDebug() is
 * true. In any other build, every call does nothing.
 */
package com.priledor.style.picscollage;

public final class DebugLog {

    public static void logError(Throwable throwable) {
        if (BuildConfigs.isDebug()) {
            CrashReporter.logError(throwable);
        }
    }

    public static void logMessage(String message) {
        if (BuildConfigs.isDebug()) {
            CrashReporter.logMessage(message);
        }
    }

    public static void logWithTag(String tag, String message) {
        if (BuildConfigs.isDebug()) {
            CrashReporter.logWithTag(tag, message);
        }
    }
}
