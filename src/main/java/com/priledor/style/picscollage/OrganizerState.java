package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;

/**
 * The notification organizer's switch and guide state. The switch turns on when the user accepts
 * the guide; the pending flag bridges a trip to the system's notification access settings.
 */
public final class OrganizerState {
    private static final String PREFS = "notification_organizer";
    private static final String KEY_ENABLED = "organizer_enabled";
    private static final String KEY_PENDING = "organizer_pending";

    private static SettingsStore store() {
        return SettingsStore.createWithName(AppContext.getContext(), PREFS);
    }

    public static Uri getUri(Context context) {
        return OrganizerDataProvider.getBaseUri(context);
    }

    public static boolean isOrganizerEnabled() {
        return store().getBoolean(KEY_ENABLED, false);
    }

    public static void setOrganizerEnabled(boolean enabled) {
        store().putBoolean(KEY_ENABLED, enabled);
        Context context = AppContext.getContext();
        context.getContentResolver().notifyChange(OrganizerDataProvider.getSettingsUri(context), null);
    }

    public static void markGuideClicked() {
        setOrganizerEnabled(true);
    }

    public static boolean isPending() {
        return store().getBoolean(KEY_PENDING, false);
    }

    public static void clearPending() {
        store().putBoolean(KEY_PENDING, false);
    }

    public static void markPending() {
        store().putBoolean(KEY_PENDING, true);
        setOrganizerEnabled(true);
    }
}
