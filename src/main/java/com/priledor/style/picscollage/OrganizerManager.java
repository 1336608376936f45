package com.priledor.style.picscollage;

import android.app.PendingIntent;

/**
 * Holds the alarm that brings the notification organizer's recommendation push (the application
 * sets it when the organizer is not yet supported and the push has not been shown).
 */
public final class OrganizerManager {
    private static final OrganizerManager INSTANCE = new OrganizerManager();

    public PendingIntent pendingIntent;

    private OrganizerManager() {
    }

    public static OrganizerManager getInstance() {
        return INSTANCE;
    }
}
