/*
 * Picks the bubble-style layout for the toggle notification and records that choice. getLayoutId
 * first logs a total push event. It then prefers a pending feature, then the bubble feature worked
 * out from the shared toggle data, and otherwise chooses at random among the features whose
 * readings are over threshold. Each path ends in one of three layout helpers, which report a
 * feature event and mark that feature's push as shown before returning the layout resource.
 * isBubbleShown tells whether a recommendation source decided the layout, so it reflects the most
 * recent getLayoutId call.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class BubbleLayoutChooser implements ToggleLayout {
    private NotificationToggleData toggleState;
    /**
     * Set only when the pending or bubble feature chose the layout; it stays false on the random
     * and fallback paths.
     */
    private boolean usedOverride;

    BubbleLayoutChooser(NotificationToggleData toggleState) {
        this.toggleState = toggleState;
    }

    @Override
    public final int getLayoutId() {
        // Logged before any branch, so the total counts every layout request, whichever path
        // follows.
        RemoteConfig.reportValue("Toggle", "total_toggle_pushed");
        Analytics.logEvent("total_toggle_pushed");
        final String overriddenFeature = ToggleRecommendations.getPendingFeature();
        final String bubbleFeature = ToggleRecommendations.getBubbleFeature(toggleState);
        if (!TextUtils.isEmpty(overriddenFeature)) {
            usedOverride = true;
            return bubbleLayoutFor(overriddenFeature);
        } else if (!TextUtils.isEmpty(bubbleFeature)) {
            usedOverride = true;
            return bubbleLayoutFor(bubbleFeature);
        } else {
            List<String> features = new ArrayList<>();
            if (toggleState.isBoostOverThreshold()) {
                features.add("MemoryBoost");
            }

            if (toggleState.isCpuOverThreshold()) {
                features.add("CpuCooler");
            }

            if (toggleState.isBatteryOverThreshold()) {
                features.add("BatterySaver");
            }

            int featureNumber = features.size();
            if (featureNumber == 0) {
                return boostBubbleLayout();
            }
            // The pick is uniform: with boost and battery both over threshold the list has two
            // entries, so nextInt(2) gives each a 50% chance.
            Random r = new Random();
            int position = r.nextInt(featureNumber);
            return bubbleLayoutFor(features.get(position));
        }
    }

    /**
     * Unknown ids fall back to the boost layout, so any non-empty id yields a layout and also a
     * recorded boost push through the helper's side effects.
     */
    private static int bubbleLayoutFor(String featureId) {
        switch (featureId) {
            case "MemoryBoost":
                return boostBubbleLayout();
            case "CpuCooler":
                return cpuBubbleLayout();
            case "BatterySaver":
                return batteryBubbleLayout();
            default:
                return boostBubbleLayout();
        }
    }

    private static int batteryBubbleLayout() {
        report("battery_pushed");
        TogglePushHelper.markPushShown("BatterySaver");
        return AppResources.LayoutRes.layout_notification_toggle_view_bubble_battery;
    }

    private static int cpuBubbleLayout() {
        report("cpu_pushed");
        TogglePushHelper.markPushShown("CpuCooler");
        return AppResources.LayoutRes.layout_notification_toggle_view_bubble_cpu;
    }

    private static int boostBubbleLayout() {
        report("boost_pushed");
        TogglePushHelper.markPushShown("MemoryBoost");
        return AppResources.LayoutRes.layout_notification_toggle_view_bubble_boost;
    }

    private static void report(String event) {
        RemoteConfig.reportValue("Toggle", event);
        Analytics.logEvent(event);
    }

    @Override
    public final boolean isBubbleShown() {
        return usedOverride;
    }
}
