/*
 * Sends analytics events about permission prompts, keyed by an int permission type. For each type,
 * shows are counted in a SettingsStore named "permission"; the first acceptance logs the type's
 * accept event with that show count and the caller's source, then stores a flag that stops all
 * further show and accept logging for that type. Detain events are logged every time with no
 * stored state. Nothing is logged or counted while AppIconLoader reports logging disabled.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;

public final class PermissionStats {
    /**
     * Holds per-type show counts and accepted flags, keyed by the same names as the logged events.
     */
    private static SettingsStore prefs;

    static {
        prefs = SettingsStore.createWithName(AppContext.getContext(), "permission");
    }

    public static void recordPermissionShown(final int permissionType, final String from) {
        recordPermissionEvent(permissionType, from, false);
    }

    public static void recordPermissionAccepted(final int permissionType, final String from) {
        recordPermissionEvent(permissionType, from, true);
    }

    @SuppressLint({"SwitchIntDef"})
    public static void recordDetainEvent(final int permissionType, final boolean show) {
        if (!AppIconLoader.isLoggingEnabled()) {
            return;
        }
        String s = "";
        switch (permissionType) {
            case 1: {
                s = (show ? "permission_camera_detain_show" : "permission_camera_detain_confirm_click");
                break;
            }
            case 2: {
                s = (show ? "permission_storage_detain_show" : "permission_storage_detain_confirm_click");
                break;
            }
            case 5: {
                s = (show ? "permission_microphone_detain_show" : "permission_microphone_detain_confirm_click");
                break;
            }
            default: {
                break;
            }
        }
        EventTracker.logEvent(s);
    }

    private static void recordPermissionEvent(final int permissionType, final String from, final boolean isAccept) {
        if (!AppIconLoader.isLoggingEnabled()) {
            return;
        }
        String accepted = "";
        String shown = accepted;
        switch (permissionType) {
            case 1: {
                accepted = "permission_camera_accept";
                shown = "permission_camera_show";
                break;
            }
            case 2: {
                accepted = "permission_storage_accept";
                shown = "permission_storage_show";
                break;
            }
            case 5: {
                accepted = "permission_microphone_accept";
                shown = "permission_microphone_show";
                break;
            }
            case 6: {
                accepted = "permission_phone_accept";
                shown = "permission_phone_show";
                break;
            }
            case 7: {
                accepted = "permission_sms_accept";
                shown = "permission_sms_show";
                break;
            }
            case 4: {
                accepted = "permission_contacts_accept";
                shown = "permission_contacts_show";
                break;
            }
            case 3: {
                accepted = "permission_location_accept";
                shown = "permission_location_show";
                break;
            }
            case 8: {
                accepted = "permission_floating_accept";
                shown = "permission_floating_show";
                break;
            }
        }
        // Once the accepted flag is set, later shows and accepts for that type are ignored, so
        // each type logs at most one accept.
        if (!PermissionStats.prefs.getBoolean(accepted, false)) {
            if (isAccept) {
                // The count is the number of recorded shows, e.g. shown twice then accepted logs
                // count "2"; the flag is written after logging.
                EventTracker.logEvent(accepted, "count", String.valueOf(PermissionStats.prefs.getInt(shown, 0)), "from", from);
                PermissionStats.prefs.putBoolean(accepted, true);
            }
            else {
                // The counter is incremented before logging, and the logged show event itself
                // carries no count.
                PermissionStats.prefs.putInt(shown, PermissionStats.prefs.getInt(shown, 0) + 1);
                EventTracker.logEvent(shown, "from", from);
            }
        }
    }
}
