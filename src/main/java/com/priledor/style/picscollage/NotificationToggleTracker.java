/*
 * Reports toggle events through RemoteConfig under the "Toggle" key. A click sends two events, one
 * named after the toggle and one shared by every toggle. Showing a done page sends one event.
 */
package com.priledor.style.picscollage;

public final class NotificationToggleTracker {

    public static void reportToggleClicked(String toggleName) {
        RemoteConfig.reportValue("Toggle", "noti_toggle_" + toggleName + "_clicked");
        RemoteConfig.reportValue("Toggle", "noti_toggle_function_clicked");
    }

    public static void reportDonePageShown(String toggleName) {
        RemoteConfig.reportValue("Toggle", "noti_toggle_done_page_" + toggleName + "_show");
    }
}
