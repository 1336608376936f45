package com.priledor.style.picscollage;

import java.util.Locale;

/**
 * The zodiac sign the user picked (kept by ZodiacResources under "camera_zodiac_preferences"),
 * the signs' names, and whether the daily zodiac notification is on in the config.
 */
public final class ZodiacPrefs {

    private static final String PREFS_NAME = "camera_zodiac_preferences";
    private static final String KEY_SELECTED = "last_clicked_zodiac_index";

    private static SettingsStore prefs;

    private ZodiacPrefs() {
    }

    /** Opens the store; later calls reuse it. */
    public static synchronized void init() {
        if (prefs == null) {
            prefs = SettingsStore.createWithName(AppContext.getContext(), PREFS_NAME);
        }
    }

    public static boolean hasSelectedZodiac() {
        init();
        return prefs.contains(KEY_SELECTED);
    }

    /** The picked sign, or null when none was picked. */
    public static Zodiac.ZodiacSign getSelectedZodiac() {
        init();
        return hasSelectedZodiac() ? Zodiac.ZodiacSign.fromIndex(prefs.getInt(KEY_SELECTED, 0)) : null;
    }

    /** The sign's name as shown, e.g. "Aries". */
    public static String getName(Zodiac.ZodiacSign sign) {
        String name = sign.name();
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.US);
    }

    public static boolean isNotificationEnabled() {
        return ConfigManager.getBoolean(false, "Application", "LocalNotifications", "ZodiacContent",
                "ZodiacNotificationEnable");
    }
}
