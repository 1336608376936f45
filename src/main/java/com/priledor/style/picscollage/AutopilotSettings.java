package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

/**
 * The autopilot's own settings: session counts and times, the fetch and initialization state of the
 * remote config, the sample and alert flags, kept in one preference file.
 */
public final class AutopilotSettings {
    private static final String PREFS_NAME = "autopilot_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // The assist service runs when the app asked the autopilot to start its service.
    public static void setStartService(Context context, boolean isStartService) {
        prefs(context).edit().putBoolean("start_service", isStartService).apply();
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("start_service", false);
    }

    public static boolean isPrepared(Context context) {
        return prefs(context).getBoolean("prepared", false);
    }

    // Records the app version the cached topics were built with.
    public static void prepare(Context context) {
        prefs(context).edit().putBoolean("prepared", true).putInt("version_code", AppVersionInfo.getVersionCode(context)).apply();
    }

    public static int getSavedVersionCode(Context context) {
        return prefs(context).getInt("version_code", -1);
    }

    public static boolean isRefreshDisabled(Context context) {
        return prefs(context).getBoolean("refresh_disabled", false);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    // Consent as the GDPR manager holds it: null while the user has not answered.
    public static Boolean getGdprConsent(Context context) {
        GdprManager.ConsentState state = GdprManager.getConsentState();
        if (state == GdprManager.ConsentState.ACCEPTED) {
            return Boolean.TRUE;
        }
        if (state == GdprManager.ConsentState.DECLINED) {
            return Boolean.FALSE;
        }
        return null;
    }

    // Null when the config never said; callers count null as enabled.
    public static Boolean getRuleCasesEnabled(Context context) {
        SharedPreferences sp = prefs(context);
        return sp.contains("rule_cases_enabled") ? Boolean.valueOf(sp.getBoolean("rule_cases_enabled", true)) : null;
    }

    public static boolean isFilterNonRemoteCase(Context context) {
        return prefs(context).getBoolean("filter_non_remote_case", false);
    }

    public static boolean isTopicCleanupEnabled(Context context) {
        return prefs(context).getBoolean("topic_cleanup_enabled", false);
    }

    public static String getApSegment(Context context) {
        return prefs(context).getString("ap_segment", "");
    }

    public static PublisherData getPublisherData(Context context) {
        PublisherData data = new PublisherData();
        data.mediaSource = prefs(context).getString("media_source", null);
        data.isDefault = data.mediaSource == null;
        return data;
    }

    // Sessions
    public static int getSessionCount(Context context) {
        return prefs(context).getInt("session_count", 0);
    }

    public static void saveSessionCount(Context context, int count) {
        prefs(context).edit().putInt("session_count", count).apply();
    }

    public static void saveSessionStartTime(Context context, long firstLaunchTime) {
        prefs(context).edit().putLong("first_launch_time", firstLaunchTime).apply();
    }

    public static void saveSessionEndTime(Context context, long sessionEndTime) {
        prefs(context).edit().putLong("session_end_time", sessionEndTime).apply();
    }

    public static void saveTotalUsage(Context context, float totalUsageSeconds) {
        prefs(context).edit().putFloat("total_usage_seconds", totalUsageSeconds).apply();
    }

    public static void markUsageInitialized(Context context) {
        prefs(context).edit().putBoolean("usage_initialized", true).apply();
    }

    // The install day is the calendar day of the first session.
    public static boolean isInstallDay(Context context) {
        long first = prefs(context).getLong("first_launch_time", 0L);
        if (first <= 0) {
            return true;
        }
        Calendar install = Calendar.getInstance();
        install.setTimeInMillis(first);
        Calendar now = Calendar.getInstance();
        return install.get(Calendar.YEAR) == now.get(Calendar.YEAR) && install.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    // The remote config gives the session length under which a close does not end the session.
    public static void setSessionDuration(Context context, int seconds) {
        prefs(context).edit().putInt("session_duration", seconds).apply();
    }

    public static double getSessionEndThreshold(Context context) {
        return prefs(context).getInt("session_duration", 0);
    }

    // Remote config fetch state
    public static boolean hasInitialized(Context context) {
        return prefs(context).getBoolean("initialized", false);
    }

    public static void setInitialized(Context context) {
        prefs(context).edit().putBoolean("initialized", true).apply();
    }

    // User init completes with the first remote config.
    public static boolean isUserInitComplete(Context context) {
        return hasInitialized(context);
    }

    public static int hasGotDataFromServerCount(Context context) {
        return prefs(context).getInt("got_data_count", 0);
    }

    public static void increaseGotDataFromServerCount(Context context) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt("got_data_count", sp.getInt("got_data_count", 0) + 1).apply();
    }

    public static boolean isDefaultConfigRequested(Context context) {
        return prefs(context).getBoolean("default_config_requested", false);
    }

    public static void setDefaultConfigRequested(Context context) {
        prefs(context).edit().putBoolean("default_config_requested", true).apply();
    }

    // Seconds from the first launch to the remote config, taken when a fetch succeeds.
    public static void resetFetchState(Context context) {
        prefs(context).edit().putLong("fetch_elapsed", secondsSinceFirstLaunch(context)).apply();
    }

    public static long getFetchElapsed(Context context) {
        return prefs(context).getLong("fetch_elapsed", 0L);
    }

    public static Double getRemoteConfigEventValue(Context context) {
        return Double.valueOf(secondsSinceFirstLaunch(context));
    }

    private static long secondsSinceFirstLaunch(Context context) {
        long first = prefs(context).getLong("first_launch_time", 0L);
        return first <= 0 ? 0L : (System.currentTimeMillis() - first) / 1000L;
    }

    public static void setSampleHit(Context context, boolean hit) {
        prefs(context).edit().putBoolean("sample_hit", hit).apply();
    }

    // Server time is the local clock less the offset the server reported.
    public static long getServerTimeOffset(Context context) {
        return prefs(context).getLong("server_time_offset", 0L);
    }

    public static long getServerTime(Context context) {
        return System.currentTimeMillis() - getServerTimeOffset(context);
    }

    // The real-time alert shows once until the remote config updates its topic.
    public static void setRtotShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("rtot_shown", shown).apply();
    }

    public static boolean isAlertDisabled(Context context) {
        return prefs(context).getBoolean("rtot_shown", false);
    }

    // The country the location lookup resolved, "" when it found none.
    public static String parseCountryCode(LocationResolver locationInfo) {
        return locationInfo == null ? "" : locationInfo.getCountryCode();
    }

    public static void setCountryCode(Context context, String code) {
        prefs(context).edit().putString("country_code", code).apply();
    }
}
