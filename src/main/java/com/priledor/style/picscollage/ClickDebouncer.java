/*
 * Treats a call as a repeat click when it comes under 500 ms after the last accepted call.
 */
package com.priledor.style.picscollage;

import android.os.SystemClock;

public final class ClickDebouncer {
    public static volatile long lastCallTime;

    public static boolean isDoubleClick() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long interval = elapsedRealtime - lastCallTime;
        // Rejected calls leave lastCallTime unchanged, so timing counts from the last accepted
        // click.
        if (0 < interval && interval < 500) {
            return true;
        }
        lastCallTime = elapsedRealtime;
        return false;
    }
}
