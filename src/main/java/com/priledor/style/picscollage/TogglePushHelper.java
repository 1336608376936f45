/*
 * Tracks the toggle's floating push and handles its click. markPushShown stamps the show time in
 * SettingsStore and stores the feature in a static field. handlePushClick reports the click,
 * launches the matching feature with the push entrance tag, and clears the field. recordClickTime
 * separately stamps the toggle click time.
 */
package com.priledor.style.picscollage;

public final class TogglePushHelper {
    /**
     * Static and not persisted, so it is lost when the process ends; it is set by markPushShown
     * and reset to empty by handlePushClick.
     */
    static String pendingPushFeature;

    static void recordClickTime() {
        SettingsStore.getInstance().putLong("TOGGLE_CLICK", System.currentTimeMillis());
    }

    public static void markPushShown(final String feature) {
        SettingsStore.getInstance().putLong("TOGGLE_FLOAT_PUSH_SHOW", System.currentTimeMillis());
        pendingPushFeature = feature;
    }

    /**
     * The generic click is reported for every call, even when no feature matches.
     * A null pendingPushFeature is treated like an empty one and launches nothing.
     */
    public static void handlePushClick() {
        RemoteConfig.reportValue("Toggle", "toggle_click_from_push");
        Analytics.logEvent("toggle_click_from_push");
        switch (pendingPushFeature == null ? "" : pendingPushFeature) {
            case "MemoryBoost":
                RemoteConfig.reportValue("Toggle", "boost_click_on_push");
                Analytics.logEvent("boost_click_on_push");
                BoostLauncher.launchMemoryBoost(AppContext.getContext(), "push");
                break;
            case "CpuCooler":
                RemoteConfig.reportValue("Toggle", "cpu_click_on_push");
                Analytics.logEvent("cpu_click_on_push");
                BoostLauncher.launchCpuCooler(AppContext.getContext(), "push");
                break;
            case "JunkClean":
                RemoteConfig.reportValue("Toggle", "clean_click_on_push");
                Analytics.logEvent("clean_click_on_push");
                BoostLauncher.launchJunkClean(AppContext.getContext(), "push");
                break;
            case "BatterySaver":
                RemoteConfig.reportValue("Toggle", "battery_click_on_push");
                Analytics.logEvent("battery_click_on_push");
                BoostLauncher.launchBatterySaver(AppContext.getContext(), "push");
                break;
        }

        // Cleared after the switch, so a second click without a new markPushShown still reports
        // the generic events but launches nothing.
        pendingPushFeature = "";
    }
}
