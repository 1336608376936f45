package com.priledor.style.picscollage;

/**
 * A log sink with a level threshold; the levels are android.util.Log priorities.
 */
public interface Logger2 {
    boolean isLoggable(int i);
    void debugWithThrowable(String str, String str2, Throwable th);
    void debug(String str, String str2);
    void warnWithThrowable(String str, String str2, Throwable th);
    void warn(String str, String str2);
    void errorWithThrowable(String str, String str2, Throwable th);
    void error(String str, String str2);
    void verbose(String str, String str2);
    void info(String str, String str2);
    void println(int i, String str, String str2);
}
