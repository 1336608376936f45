/*
 * Reads and writes the assistive key's enable settings. Remote config supplies the recent-app
 * switch, while the user's own choice is stored in SettingsStore as an "already set" flag plus the
 * chosen value.
 */
package com.priledor.style.picscollage;

public final class AssistiveKeySettings {
    public static boolean isRecentAppEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"Application", "AssistiveKey", "Apps", "RecentAppEnabled"});
    }

    /**
     * Marks that the user made an explicit choice and then stores the choice itself.
     */
    public static void setAssistiveEnabled(boolean on) {
        SettingsStore.getInstance(AppContext.getContext()).putBoolean("assistive_key_user_set", true);
        saveUserSetValue(on);
    }

    private static void saveUserSetValue(boolean on) {
        SettingsStore.getInstance(AppContext.getContext()).putBoolean("assistive_key_user_set_value", on);
    }

    /**
     * Defaults to true when the user has never set a value.
     */
    public static boolean getUserSetValue() {
        return SettingsStore.getInstance(AppContext.getContext()).getBoolean("assistive_key_user_set_value", true);
    }
}
