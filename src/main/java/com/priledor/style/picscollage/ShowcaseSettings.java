package com.priledor.style.picscollage;

/**
 * The Settings screen's showcase switch: its row shows only while the remote config offers the
 * feature (Application/Showcase/Enable), and the user's choice is kept in the app's settings.
 */
public final class ShowcaseSettings {
    private static final ShowcaseSettings INSTANCE = new ShowcaseSettings();

    private ShowcaseSettings() {
    }

    public static ShowcaseSettings getInstance() {
        return INSTANCE;
    }

    public boolean isSettingHidden() {
        return !ConfigManager.getBoolean(false, "Application", "Showcase", "Enable");
    }

    public void setEnabled(boolean enabled) {
        SettingsStore.getInstance().putBoolean("spkey_showcase_enabled", enabled);
    }
}
