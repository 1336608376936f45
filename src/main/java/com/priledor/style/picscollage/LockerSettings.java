package com.priledor.style.picscollage;

/**
 * The screen locker's switches, as the remote config offers them and the user sets them.
 * getLockerState and getDefaultState answer 0 when the config hides the locker, 1 when it is
 * off and 2 when it is on. The switch keeps the user's choice once made; until then the config's
 * default stands.
 */
public final class LockerSettings {
    private static final String PREFS = "screen_locker";

    private static SettingsStore store() {
        return SettingsStore.createWithName(AppContext.getContext(), PREFS);
    }

    private static boolean isAvailable() {
        return ConfigManager.getBoolean(true, "Application", "Modules", "Locker", "Enabled");
    }

    /** What the locker starts as before the user touches the switch: 0 hidden, 1 off, 2 on. */
    public static int getDefaultState() {
        if (!isAvailable()) {
            return 0;
        }
        return ConfigManager.getBoolean(false, "Application", "Modules", "Locker", "DefaultEnabled") ? 2 : 1;
    }

    /** 0 hidden, 1 off, 2 on. */
    public static int getLockerState() {
        if (!isAvailable()) {
            return 0;
        }
        return isEnabled() ? 2 : 1;
    }

    public static boolean isEnabled() {
        return store().getBoolean("locker_enabled", getDefaultState() == 2);
    }

    public static void setEnabled(boolean enabled) {
        store().putBoolean("locker_enabled", enabled);
        if (enabled) {
            store().putBoolean("locker_enabled_once", true);
        }
    }

    /** True once the locker was switched on, by the user or a prompt. */
    public static boolean isEnabledOnce() {
        return store().getBoolean("locker_enabled_once", false);
    }

    /** True once the locker screen was shown. */
    public static boolean isOpened() {
        return store().getBoolean("locker_opened", false);
    }

    /** The user switched the locker off in the settings. */
    public static void onLockerDisabled() {
        EventTracker.logEvent("Settings_Locker_Disabled");
    }

    /** 1 when the locker offers the camera and its unlock waits for the user, else 0. */
    public static int getMode() {
        if (getLockerState() == 0 || isEnabled()) {
            return 0;
        }
        return ConfigManager.getInt(0, "Application", "Modules", "Locker", "Mode");
    }

    /** The user asked for the locker from a promo: it is switched on. */
    public static void setUnlocked(boolean unlocked) {
        setEnabled(unlocked);
    }
}
