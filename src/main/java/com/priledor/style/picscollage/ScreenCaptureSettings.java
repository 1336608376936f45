/*
 * Decides whether screen capture handling is on by combining a stored preference in its own named
 * settings file with a feature state read from ConfigManager. State 0 forbids the feature, and
 * state 2 enables capture when the preference check fails.
 */
package com.priledor.style.picscollage;

public final class ScreenCaptureSettings {
    private static final SettingsStore prefs;

    public ScreenCaptureSettings() {
        super();
    }

    public static boolean isScreenCaptureEnabled() {
        boolean enabled = true;
        // When this check fails, the result depends only on the feature state, and only state 2
        // keeps it true; otherwise the stored flag is returned, with false as its default.
        if(!ScreenCaptureSettings.prefs.getBoolean("PREF_KEY_SCREEN_CAPTURE_ENABLE_BOOLEAN")) {
            if(ScreenCaptureSettings.getFeatureState() != 2) {
                enabled = false;
            }
        }
        else {
            enabled = ScreenCaptureSettings.prefs.getBoolean("PREF_KEY_SCREEN_CAPTURE_ENABLE_BOOLEAN", false);
        }

        return enabled;
    }

    public static boolean isFeatureAllowed() {
        boolean allowed = true;
        // Only state 0 forbids the feature; every other value allows it.
        if(ScreenCaptureSettings.getFeatureState() == 0) {
            allowed = false;
        }

        return allowed;
    }

    public static void setScreenCaptureEnabled(boolean enabled) {
        ScreenCaptureSettings.prefs.putBoolean("PREF_KEY_SCREEN_CAPTURE_ENABLE_BOOLEAN", enabled);
    }

    private static int getFeatureState() {
        return ConfigManager.getInt(1, new String[]{"Application", "FeatureRestriction", "Screenshot", "state"});
    }

    static {
        // Built once when the class loads, so AppContext must already be available on first use.
        prefs = SettingsStore.createWithName(AppContext.getContext(), "PREF_FILE_NAME_SCREEN_CAPTURE");
    }
}
