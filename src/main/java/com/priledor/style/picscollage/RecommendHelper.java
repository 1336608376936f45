/*
 * Decides when to recommend the notification organizer, at app open and after unlock. It combines
 * remote ConfigManager values with counters and timestamps in the "organizer" SettingsStore. The
 * canShow methods only read state, except that canShowAppOpenRecommend also sets recommendShown.
 * After a guide is shown, callers call markAppOpenGuideShown or markUnlockGuideShown. Those
 * advance the limits, log events and launch a secondary scan. increaseAppOpenCount feeds the
 * app-open threshold.
 */
package com.priledor.style.picscollage;

import java.util.concurrent.TimeUnit;

public final class RecommendHelper {

    private static SettingsStore preferences = SettingsStore.createWithName(AppContext.getInstance(), "organizer");

    public static boolean recommendShown;

    public static boolean isRecommendEnabled() {
        final NotificationDataHolder.NotificationData data = NotificationDataHolder.getInstance().data;
        // The per-topic flag can only veto, and only when topic data exists. With no data, the
        // config value alone decides, and it defaults to false.
        if (data != null && !AutopilotFacade.getBooleanVariation(data.getTopicId(), data.getFeatureFlagKey(), false)) {
            return false;
        }
        return ConfigManager.getBoolean(false, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "Enabled");
    }

    public static boolean canShowAppOpenRecommend() {
        // Reset on every call, so it is true only right after a call that returned true.
        recommendShown = false;
        if (!isRecommendEnabled()) {
            return false;
        }
        if (OrganizerPermission.isSupported()) {
            return false;
        }
        // Once markAppOpenGuideShown has stored this flag, the app-open guide is never offered
        // again.
        if (preferences.getBoolean("organizer_recommend_showed", false)) {
            return false;
        }
        // With the default minimum of 1, a count of 0 gives false, and after one
        // increaseAppOpenCount the check 1 >= 1 gives true.
        if (preferences.getInt("organizer_recommend_app_open_count", 0) >= ConfigManager.getInt(1, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "AppOpen", "MinAppOpenCount")) {
            recommendShown = true;
            return true;
        }
        return false;
    }

    public static boolean canShowUnlockRecommend() {
        if (!isRecommendEnabled()) {
            return false;
        }
        if (OrganizerPermission.isSupported()) {
            return false;
        }
        // With the default maximum of 0, the check 0 >= 0 already blocks the guide. For example, a
        // configured maximum of 3 allows three unlock guides.
        if (getUnlockGuideShownCount() >= ConfigManager.getInt(0, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "OutsideApp", "UnlockScreenMaxGuideShowCount")) {
            return false;
        }
        // No stored time reads as 0L, so the first check passes at once. With a 24-hour interval,
        // a guide marked at time T blocks the next one until T plus 24 hours. An interval of 0
        // always passes.
        if (System.currentTimeMillis() - preferences.getLong("organizer_recommend_guide_show_time", 0L) >= TimeUnit.HOURS.toMillis(ConfigManager.getInt(0, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "OutsideApp", "MinGuidePageShowIntervalHours"))) {
            return true;
        }
        return false;
    }

    public static void increaseAppOpenCount() {
        preferences.putInt("organizer_recommend_app_open_count", preferences.getInt("organizer_recommend_app_open_count", 0) + 1);
    }

    public static void markAppOpenGuideShown() {
        EventTracker.logEvent("noti_guide_after_appopen_show");
        final NotificationDataHolder.NotificationData data = NotificationDataHolder.getInstance().data;
        if (data != null) {
            EventTracker.logTopicEvent(data.getTopicId(), data.getAppOpenGuideShownEvent());
        }
        preferences.putBoolean("organizer_recommend_showed", true);
        BoostLauncher.launchSecondaryScan(AppContext.getInstance(), "appopen");
    }

    public static void markUnlockGuideShown() {
        EventTracker.logEvent("noti_guide_after_unlock_show");
        final NotificationDataHolder.NotificationData data = NotificationDataHolder.getInstance().data;
        if (data != null) {
            EventTracker.logTopicEvent(data.getTopicId(), data.getUnlockGuideShownEvent());
        }
        BoostLauncher.launchSecondaryScan(AppContext.getInstance(), "unlock");
        // Stores the show time and increments the count, which feed the interval check and the
        // maximum-count check in canShowUnlockRecommend.
        preferences.putLong("organizer_recommend_guide_show_time", System.currentTimeMillis());
        preferences.putInt("organizer_recommend_unlock_guide_showed_count", getUnlockGuideShownCount() + 1);
    }

    private static int getUnlockGuideShownCount() {
        return preferences.getInt("organizer_recommend_unlock_guide_showed_count", 0);
    }

}
