/*
 * Decides when the shake-to-boost guide may be shown and records each showing. One preferences
 * store named pref_file_shake_boost_guide holds the show count, the last show time and the user
 * control flag. shouldShowGuide reads the values that incrementGuideShowCount and
 * recordGuideShowTime write, so the count and interval limits only take effect once callers record
 * a showing. startAnimationActivity opens the shake boost animation screen.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.Intent;

import com.bridazo.test.module.shakeboost.ShakeBoostAnimationActivity;

public final class ShakeBoostGuideUtils {

    public static void incrementGuideShowCount(Context context) {
        SettingsStore settings = SettingsStore.createWithName(context, "pref_file_shake_boost_guide");
        settings.putInt("shake_boost_guide_page_showed",
                settings.getInt("shake_boost_guide_page_showed", 0) + 1);
    }

    public static void recordGuideShowTime(Context context) {
        SettingsStore settings = SettingsStore.createWithName(context, "pref_file_shake_boost_guide");
        settings.putLong("last_shake_boost_guide_page_show_time", System.currentTimeMillis());
    }

    /**
     * Off unless the config flag is set. Once it is set, a tracker with no config counts as
     * enabled; otherwise the autopilot variation for the config's category and feature decides,
     * defaulting to false.
     */
    private static boolean isRecommendEnabled() {
        boolean isEnabled = ConfigManager.getBoolean(false,
                new String[]{"Application", "Modules", "ShakeToBoost", "RecommendRule", "Enabled"});
        if (!isEnabled) {
            return false;
        } else {
            ShakeToBoostTracker tracker = ShakeToBoostTracker.getInstance();
            return tracker.config == null || AutopilotFacade.getBooleanVariation(tracker.config.category(), tracker.config.feature(), false);
        }
    }

    /**
     * Checks run in this order: user control flag, recommend rule, show count against
     * MaxRecommendCount (default 5), then time since the last show against
     * MinRecommendIntervalMinutes (default 10).
     */
    public static boolean shouldShowGuide(Context context) {
        if (isUserDisabled(context)) {
            return false;
        } else if (!isRecommendEnabled()) {
            return false;
        }

        SettingsStore settings = SettingsStore.createWithName(context, "pref_file_shake_boost_guide");
        int showCount = settings.getInt("shake_boost_guide_page_showed", 0);
        int maxShowCount = ConfigManager.getInt(5, new String[]{"Application", "Modules",
                "ShakeToBoost", "RecommendRule", "MaxRecommendCount"});
        Logger.debug("ShakeBoostConfigUtils", "showCount: " + showCount + " maxShowCount: " + maxShowCount);
        // With the default maximum of 5, the method returns false once five showings have been
        // counted.
        if (showCount >= maxShowCount) {
            return false;
        }

        long lastShowTime = settings.getLong("last_shake_boost_guide_page_show_time", 0L);
        long currentTime = System.currentTimeMillis();
        // Minutes are converted to milliseconds: the default of 10 gives 600000 ms, so a guide
        // shown 5 minutes ago blocks another. An unrecorded last time of 0 makes the elapsed time
        // the whole current epoch time, which passes the default interval.
        long guideInterval = 1000L * 60 * ConfigManager.getInt(10, new String[]{"Application", "Modules",
                "ShakeToBoost", "RecommendRule", "MinRecommendIntervalMinutes"});
        if (currentTime - lastShowTime < guideInterval) {
            Logger.debug("ShakeBoostConfigUtils", "currentTime: " + currentTime + " lastShowTime: " + lastShowTime);
            return false;
        }

        return true;
    }

    public static boolean isUserDisabled(Context context) {
        SettingsStore settings = SettingsStore.createWithName(context, "pref_file_shake_boost_guide");
        return settings.getBoolean("shake_boost_user_control", false);
    }

    public static void startAnimationActivity(Context context, String from) {
        Intent intent = new Intent(context, ShakeBoostAnimationActivity.class);
        intent.putExtra("extra_shake_boost_result_page_from", from);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startActivity(context, intent, null);
    }
}
