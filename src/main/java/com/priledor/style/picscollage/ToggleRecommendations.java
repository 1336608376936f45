/*
 * Decides which feature bubble the toggle may show and remembers the one most recently shown. A
 * feature's bubble is allowed only while its threshold is exceeded and its persisted shown flag is
 * unset. markBubbleShown sets that flag, the show time and the static pendingFeature; nothing here
 * clears the flag, so each bubble passes the check only until it is marked. Clicks later read
 * pendingFeature, either directly through handlePendingClick or through getPendingFeature, which
 * hides it after a day.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public final class ToggleRecommendations {

    /**
     * Not persisted; set by markBubbleShown and reset to empty by handlePendingClick.
     */
    static String pendingFeature;

    public static void markBubbleShown(final String feature) {
        // The feature name is appended to each key, giving one flag and one timestamp per feature,
        // for example TOGGLE_BUBBLE_HAS_SHOWEDMemoryBoost.
        SettingsStore.getInstance().putBoolean("TOGGLE_BUBBLE_HAS_SHOWED" + feature, true);
        SettingsStore.getInstance().putLong("TOGGLE_BUBBLE_SHOW_TIME" + feature, System.currentTimeMillis());
        pendingFeature = feature;
    }

    private static boolean isBubbleNotShown(final String feature) {
        return !SettingsStore.getInstance().getBoolean("TOGGLE_BUBBLE_HAS_SHOWED" + feature, false);
    }

    static boolean isBubbleExpired(final String feature) {
        // Expired means more than one day since the stored show time. With no stored time, the
        // default -1 makes the difference exceed a day, so a never-shown feature counts as
        // expired. A bubble shown 25 hours ago is expired; one shown 23 hours ago is not.
        return System.currentTimeMillis() - SettingsStore.getInstance().getLong("TOGGLE_BUBBLE_SHOW_TIME" + feature, -1L) > TimeUnit.DAYS.toMillis(1);
    }

    static boolean hasPendingFeature() {
        // TextUtils.isEmpty treats null and empty alike.
        return !TextUtils.isEmpty(pendingFeature);
    }

    public static String getBubbleFeature(NotificationToggleData state) {
        // The remote flag decides. The local module setting is its default, and that setting
        // itself defaults to false.
        final boolean bubbleEnable = RemoteConfig.getBoolean("Toggle", "bubble_guide", ConfigManager.getBoolean(false, new String[]{"Application", "Modules", "Toggle", "BubbleEnable"}));

        if (!bubbleEnable) {
            return "";
        }

        // Same priority as BubbleToggleLayout, but this only queries; nothing is marked shown
        // here.
        if (canShowMemoryBubble(state)) {
            return "MemoryBoost";
        }

        if (canShowCpuBubble(state)) {
            return "CpuCooler";
        }

        if (canShowBatteryBubble(state)) {
            return "BatterySaver";
        }

        return "";
    }

    public static boolean canShowMemoryBubble(final NotificationToggleData state) {
        return state.isBoostOverThreshold() && isBubbleNotShown("MemoryBoost");
    }

    public static boolean canShowCpuBubble(final NotificationToggleData state) {
        return state.isCpuOverThreshold() && isBubbleNotShown("CpuCooler");
    }

    public static boolean canShowBatteryBubble(final NotificationToggleData state) {
        return state.isBatteryOverThreshold() && isBubbleNotShown("BatterySaver");
    }

    /**
     * A null pendingFeature is treated like an empty one. An unknown or empty feature launches
     * nothing, but the field is still cleared.
     */
    public static void handlePendingClick() {
        switch (pendingFeature == null ? "" : pendingFeature) {
            case "MemoryBoost":
                NotificationToggleTracker.reportToggleClicked("boost");
                Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Boost");
                BoostLauncher.launchMemoryBoost(AppContext.getContext(), "bubble");
                break;
            case "CpuCooler":
                NotificationToggleTracker.reportToggleClicked("cpu");
                Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Cpu");
                BoostLauncher.launchCpuCooler(AppContext.getContext(), "bubble");
                break;
            case "JunkClean":
                NotificationToggleTracker.reportToggleClicked("clean");
                Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Clean");
                BoostLauncher.launchJunkClean(AppContext.getContext(), "bubble");
                break;
            case "BatterySaver":
                NotificationToggleTracker.reportToggleClicked("battery");
                Analytics.logEvent("NotiToggle_Clicked", "FeatureName", "Battery");
                BoostLauncher.launchBatterySaver(AppContext.getContext(), "bubble");
                break;
        }

        pendingFeature = "";
    }

    public static String getPendingFeature() {
        // A null pendingFeature becomes the key suffix "null". Unless a time is stored under that
        // key, it counts as expired and an empty string is returned.
        if (isBubbleExpired(pendingFeature)) {
            return "";
        }
        return pendingFeature;
    }
}
