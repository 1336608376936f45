/*
 * Routes all app logging through Android's Log under the image loader's tag, where debug messages
 * print only after setDebugEnabled(true). Public methods map to priorities 3 to 6 (Log.DEBUG to
 * Log.ERROR) and share printLog, which formats and attaches stack traces.
 */
package com.priledor.style.picscollage;

import android.util.Log;

public final class AppLog {
    private static volatile boolean debugEnabled;
    private static volatile boolean loggingEnabled = true;

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    public static void logDebug(String msg, Object... args) {
        if (debugEnabled) {
            printLog(3, null, msg, args);
        }
    }

    public static void logInfo(String msg, Object... args) {
        printLog(4, null, msg, args);
    }

    public static void logWarning(String msg, Object... args) {
        printLog(5, null, msg, args);
    }

    public static void logError(Throwable throwable) {
        printLog(6, throwable, null, new Object[0]);
    }

    public static void logErrorMessage(String msg, Object... args) {
        printLog(6, null, msg, args);
    }

    /**
     * Formats msg only when args are present, so a message with a literal % and no args prints as
     * given. With a throwable and no message (logError), the throwable's own message is used, then
     * its stack trace is appended on a new line.
     */
    private static void printLog(int priority, Throwable throwable, String msg, Object... args) {
        if (!loggingEnabled) {
            return;
        }
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        if (throwable != null) {
            if (msg == null) {
                msg = throwable.getMessage();
            }
            msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(throwable));
        }
        Log.println(priority, com.nostra13.universalimageloader.core.ImageLoader.TAG, msg);
    }
}
