package com.priledor.style.picscollage;

/**
 * Debug log of the billing library.
 */
public final class IapLog {
    public static void logDebug(String message) {
        Logger.debug("LibIAP", message);
    }

    private IapLog() {
    }
}
