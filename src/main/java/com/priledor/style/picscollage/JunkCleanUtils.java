/*
 * Static helpers for junk cleaning: a click-count gate read from JunkPrefs, an API level check,
 * null-tolerant view hiding, and open-event logging.
 */
package com.priledor.style.picscollage;

import android.os.Build;
import android.view.View;

public final class JunkCleanUtils {

    public static boolean isCleanClickCountLimit() {
        int cleanClickCount = JunkPrefs.getPrefInt("PREF_COUNT_CLEAN_CLICK");
        Logger.debug("JunkCleanActivity", "isCleanClickCountLimit cleanClickCount = " + String.valueOf(cleanClickCount));
        // A stored 0, which is also what a missing key returns, or a stored -1 means no limit
        // applies.
        if (cleanClickCount == 0 || -1 == cleanClickCount) {
            return false;
        }
        // Reads the pref a second time. Counts of 6 or less give true, so 3 gives true and 7 gives
        // false.
        return JunkPrefs.getPrefInt("PREF_COUNT_CLEAN_CLICK") <= 6;
    }

    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    public static final class OpenTracker {
        public static void reportOpen(String source) {
            // Logs the open event with the given source as the Type parameter.
            Analytics.logEvent("JunkCleaner_Open", "Type", source);
        }
    }
}
