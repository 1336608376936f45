package com.priledor.style.picscollage;

/**
 * The charging features' switches, as the user and the remote config set them: the charging
 * screen, the charging protector (the charging report) and the charging improver, plus whether the
 * charging screen was opened already.
 */
public final class ChargingScreenHelper {
    private static final ChargingScreenHelper INSTANCE = new ChargingScreenHelper();
    private static final String PREFS = "charging_screen";

    private static boolean screenShown;

    public static ChargingScreenHelper getInstance() {
        return INSTANCE;
    }

    private static SettingsStore store() {
        return SettingsStore.createWithName(AppContext.getContext(), PREFS);
    }

    /** Starts following the battery, so that plugging in can bring up the charging screen. */
    public static void init() {
        BatteryMonitor.getInstance().register();
    }

    public static boolean isEnabled() {
        return store().getBoolean("charging_screen_enabled", isChargingDefaultEnabled());
    }

    public static void setEnabled(boolean enabled) {
        store().putBoolean("charging_screen_enabled", enabled);
        if (enabled) {
            store().putBoolean("charging_screen_ever_enabled", true);
        }
    }

    public static void setEnabled(boolean enabled, String from) {
        setEnabled(enabled);
        Logger.debug("charging_screen_switch: enabled = " + enabled + ", from = " + from);
    }

    public static boolean isChargingScreenEverEnabled() {
        return store().getBoolean("charging_screen_ever_enabled", false);
    }

    public static boolean isChargingDefaultEnabled() {
        return ConfigManager.getBoolean(false, "Application", "Modules", "ChargingScreen", "DefaultEnabled");
    }

    public static boolean isChargingProtectorAvailable() {
        return ConfigManager.getBoolean(true, "Application", "Modules", "ChargingReport", "Enabled");
    }

    public static boolean isChargingProtectorEnabled() {
        return store().getBoolean("charging_protector_enabled", true);
    }

    public static void setChargingProtectorEnabled(boolean enabled, String from) {
        store().putBoolean("charging_protector_enabled", enabled);
        Logger.debug("charging_protector_switch: enabled = " + enabled + ", from = " + from);
    }

    public static boolean isChargingImproverAvailable() {
        return ConfigManager.getBoolean(true, "Application", "Modules", "ChargingImprover", "Enabled");
    }

    public static boolean isChargingImproverEnabled() {
        return store().getBoolean("charging_improver_enabled", true);
    }

    public static void setChargingImproverEnabled(boolean enabled, String from) {
        store().putBoolean("charging_improver_enabled", enabled);
        Logger.debug("charging_improver_switch: enabled = " + enabled + ", from = " + from);
    }

    /** Set once the charging screen came up after the user chose it from the charging push. */
    public static void setShowFlag(boolean shown) {
        screenShown = shown;
    }

    public static boolean isScreenShown() {
        return screenShown;
    }

    /** The plug-in alert's turn-off button: switches the charging screen as the radical improver's does. */
    public static void onAlertClosed(boolean enabled, String from) {
        setEnabled(enabled, from);
    }

    /** The unlock alert's turn-off button: switches the charging report (protector) that unlocking brings up. */
    public static void onUnlockAlertClosed(boolean enabled, String from) {
        setChargingProtectorEnabled(enabled, from);
    }
}
