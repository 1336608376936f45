package com.priledor.style.picscollage;

/**
 * Logging module.
 */
public final class Logger extends Logger4 {

    /** A debug line: the level the code's plain log calls are written at. */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static boolean isDebugging() {
        return isLoggable();
    }
}
