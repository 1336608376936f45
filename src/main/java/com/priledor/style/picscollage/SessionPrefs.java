/*
 * Reads and writes per-install counters and session values in one private SharedPreferences file,
 * plus a static field that caches the current session start. Setters commit with apply, so the
 * in-memory preferences change at once and the disk write happens in the background. Getters fall
 * back to fixed defaults when a key is absent. The session start is kept both in memory and on
 * disk, so getSessionDuration can still measure from it after the static field resets, for example
 * in a new process.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class SessionPrefs {
    /**
     * Zero means not loaded; getSessionDuration reloads it from preferences when it sees zero.
     */
    private static long sessionStartMillis;

    public static Boolean isGdprConsentGranted(Context context) {
        try {
            // Gives three states: null when the key was never written or the read threw, otherwise
            // the stored boolean; the false default is never reached because contains is checked
            // first.
            if (!context.getSharedPreferences("PREFS_AP_TRIDENT", 0).contains("prefs_key_is_gdpr_consent_granted")) {
                return null;
            }
            return Boolean.valueOf(context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getBoolean("prefs_key_is_gdpr_consent_granted", false));
        } catch (Throwable th) {
            return null;
        }
    }

    public static void setGdprConsentGranted(Context context, boolean isGdprConsentGranted) {
        context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putBoolean("prefs_key_is_gdpr_consent_granted", isGdprConsentGranted).apply();
    }

    public static void setUserId(Context context, String userId) {
        context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putString("Prefs_key.Customer.UserId", userId).apply();
    }

    public static String getUserId(Context context) {
        // Returns an empty string when no user id is stored.
        return context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getString("Prefs_key.Customer.UserId", "");
    }

    public static int getSessionCount(Context appContext) {
        // Returns 0 until a count has been stored.
        return appContext.getSharedPreferences("PREFS_AP_TRIDENT", 0).getInt("session.total_session_count", 0);
    }

    public static void setSessionCount(Context appContext, int totalSessionCount) {
        appContext.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putInt("session.total_session_count", totalSessionCount).apply();
    }

    public static long getFirstSessionStartTime(Context context) {
        // Returns 0 while unset, which setFirstSessionStartTime uses as its test.
        return context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getLong("session.first_session_start_time", 0);
    }

    public static void setFirstSessionStartTime(Context context, long firstSessionStartTime) {
        // Write-once: stores only while the current value is 0 or less, so later calls keep the
        // first time recorded; passing 0 leaves the slot open.
        if (context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getLong("session.first_session_start_time", 0) <= 0) {
            context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putLong("session.first_session_start_time", firstSessionStartTime).apply();
        }
    }

    public static long getLastSessionEndTime(Context context) {
        return context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getLong("session.last_session_end_time", 0);
    }

    public static void setLastSessionEndTime(Context context, long lastSessionEndTime) {
        context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putLong("session.last_session_end_time", lastSessionEndTime).apply();
    }

    public static float getTotalUsageSeconds(Context context) {
        return context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getFloat("session.total_usage_seconds", 0.0f);
    }

    public static void setTotalUsageSeconds(Context context, float totalUsageSeconds) {
        context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putFloat("session.total_usage_seconds", totalUsageSeconds).apply();
    }

    public static void saveAppVersion(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit();
        // All three values go into one editor and one apply, so they are saved together.
        editor.putInt("app.version.code", AppVersionInfo.getVersionCode(context));
        editor.putString("app.version.name", AppVersionInfo.getVersionName(context));
        editor.putString("os.version.name", Build.VERSION.RELEASE);
        editor.apply();
    }

    public static void setSessionStartMillis(Context context, long startMillis) {
        // Updates the cache before persisting, so later durations in this process need no
        // preference read.
        sessionStartMillis = startMillis;
        context.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putLong("prefs_key_session_start_time_millis", startMillis).apply();
    }

    public static long getSessionDuration(Context context) {
        if (sessionStartMillis == 0) {
            // If nothing is stored either, the start is taken as ten seconds ago, so the first
            // duration comes out near 10000 ms.
            sessionStartMillis = context.getSharedPreferences("PREFS_AP_TRIDENT", 0).getLong("prefs_key_session_start_time_millis", System.currentTimeMillis() - 10000);
        }
        return System.currentTimeMillis() - sessionStartMillis;
    }

    public static int getRequestCountId(Context requestCountId) {
        // Starts at 1 when never stored.
        return requestCountId.getSharedPreferences("PREFS_AP_TRIDENT", 0).getInt("request_count_id", 1);
    }

    public static void incrementRequestCountId(Context requestCountId) {
        // Stores the current value plus one, so the first call moves the default 1 to 2.
        requestCountId.getSharedPreferences("PREFS_AP_TRIDENT", 0).edit().putInt("request_count_id", getRequestCountId(requestCountId) + 1).apply();
    }
}
