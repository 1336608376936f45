/*
 * Chooses the toggle layout by trying the memory, CPU and battery bubble layouts in that order,
 * falling back to the plain boost layout. Picking a bubble persists it as shown and makes it the
 * pending feature, so getLayoutId has side effects and isBubbleShown means something only after it
 * runs.
 */
package com.priledor.style.picscollage;

public final class BubbleToggleLayout implements ToggleLayout {

    private boolean bubbleShown;
    private NotificationToggleData status;

    BubbleToggleLayout(final NotificationToggleData status) {
        this.status = status;
    }

    @Override
    public int getLayoutId() {
        if (ToggleRecommendations.canShowMemoryBubble(status)) {
            ToggleRecommendations.markBubbleShown("MemoryBoost");
            bubbleShown = true;
            return R.layout.layout_notification_toggle_view_bubble_boost;
        }

        if (ToggleRecommendations.canShowCpuBubble(status)) {
            ToggleRecommendations.markBubbleShown("CpuCooler");
            bubbleShown = true;
            return R.layout.layout_notification_toggle_view_bubble_cpu;
        }

        if (ToggleRecommendations.canShowBatteryBubble(status)) {
            ToggleRecommendations.markBubbleShown("BatterySaver");
            bubbleShown = true;
            return R.layout.layout_notification_toggle_view_bubble_battery;
        }

        // Reached when no bubble qualifies; bubbleShown keeps its previous value.
        return R.layout.layout_notification_toggle_view_bubble_boost;
    }

    @Override
    public boolean isBubbleShown() {
        return bubbleShown;
    }
}
