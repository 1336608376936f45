package com.priledor.style.picscollage;

/**
 * A log sink with a level threshold; the levels are android.util.Log priorities.
 */
public interface Logger2 {
    boolean isLoggable(int priority);
    void debugWithThrowable(String tag, String message, Throwable throwable);
    void debug(String tag, String message);
    void warnWithThrowable(String tag, String message, Throwable throwable);
    void warn(String tag, String message);
    void errorWithThrowable(String tag, String message, Throwable throwable);
    void error(String tag, String message);
    void verbose(String tag, String message);
    void info(String tag, String message);
    void println(int priority, String tag, String message);
}
