package com.priledor.style.picscollage;

import android.util.Log;

/**
 * Levels follow android.util.Log priorities: 2 VERBOSE, 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR.
 */
public final class AndroidLogger implements Logger2 {
    private int level;

    public AndroidLogger() {
        // The default threshold logs DEBUG and above.
        this.level = 3;
    }

    /**
     * The byte value is ignored. This constructor only selects the INFO-and-above threshold.
     */
    public AndroidLogger(byte b) {
        this.level = 4;
    }

    @Override
    public final boolean isLoggable(int i) {
        // A message is loggable when its priority is at least the threshold. For example, at level
        // 4, debug (3) and verbose (2) are dropped.
        return this.level <= i;
    }

    @Override
    public final void debugWithThrowable(String str, String str2, Throwable th) {
        if (isLoggable(3)) {
            Log.d(str, str2, th);
        }
    }

    @Override
    public final void debug(String str, String str2) {
        debugWithThrowable(str, str2, null);
    }

    @Override
    public final void warnWithThrowable(String str, String str2, Throwable th) {
        if (isLoggable(5)) {
            Log.w(str, str2, th);
        }
    }

    @Override
    public final void warn(String str, String str2) {
        warnWithThrowable(str, str2, null);
    }

    @Override
    public final void errorWithThrowable(String str, String str2, Throwable th) {
        if (isLoggable(6)) {
            Log.e(str, str2, th);
        }
    }

    @Override
    public final void error(String str, String str2) {
        errorWithThrowable(str, str2, null);
    }

    @Override
    public final void verbose(String str, String str2) {
        if (isLoggable(2)) {
            Log.v(str, str2, null);
        }
    }

    @Override
    public final void info(String str, String str2) {
        if (isLoggable(4)) {
            Log.i(str, str2, null);
        }
    }

    @Override
    public final void println(int i, String str, String str2) {
        // Arbitrary priorities go through the same threshold check.
        if (isLoggable(i)) {
            Log.println(i, str, str2);
        }
    }
}
