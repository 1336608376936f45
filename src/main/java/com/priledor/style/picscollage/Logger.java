package com.priledor.style.picscollage;

/**
 * Logging module.
 */
public final class Logger extends Logger4 {

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static boolean isDebugging() {
        return isLoggable();
    }
}
