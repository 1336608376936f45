package com.priledor.style.picscollage;

/**
 * The notification organizer in the work process: once the listener exists, it is handed to the
 * notification monitor so blocked notifications are filtered.
 */
public final class NotificationOrganizer {
    private NotificationOrganizer() {
    }

    public static void init() {
        if (OrganizerNotificationListener.instance != null) {
            NotificationMonitor.addListener(OrganizerNotificationListener.instance);
        }
    }
}
