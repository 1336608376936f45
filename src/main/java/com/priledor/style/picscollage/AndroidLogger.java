/*
 * Writes Logger2 messages to android.util.Log and drops any message below a minimum priority held
 * in level. The no-argument constructor starts at DEBUG and the byte overload starts at INFO. The
 * shorter methods pass a null throwable to their throwable variants, which do the priority check.
 */
package com.priledor.style.picscollage;

import android.util.Log;

public final class AndroidLogger implements Logger2 {
    private int level;

    public AndroidLogger() {
        this.level = Log.DEBUG;
    }

    /**
     * Starting at INFO filters out verbose and debug messages.
     */
    public AndroidLogger(byte b) {
        this.level = Log.INFO;
    }

    @Override
    public final boolean isLoggable(int priority) {
        // Log priorities ascend from VERBOSE (2) to ERROR (6). With level INFO (4), a DEBUG (3)
        // call returns false and a WARN (5) call returns true.
        return this.level <= priority;
    }

    @Override
    public final void debugWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message, throwable);
        }
    }

    @Override
    public final void debug(String tag, String message) {
        debugWithThrowable(tag, message, null);
    }

    @Override
    public final void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message, throwable);
        }
    }

    @Override
    public final void warn(String tag, String message) {
        warnWithThrowable(tag, message, null);
    }

    @Override
    public final void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, throwable);
        }
    }

    @Override
    public final void error(String tag, String message) {
        errorWithThrowable(tag, message, null);
    }

    @Override
    public final void verbose(String tag, String message) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, message, null);
        }
    }

    @Override
    public final void info(String tag, String message) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message, null);
        }
    }

    @Override
    public final void println(int priority, String tag, String message) {
        if (isLoggable(priority)) {
            Log.println(priority, tag, message);
        }
    }
}
