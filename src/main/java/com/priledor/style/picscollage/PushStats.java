package com.priledor.style.picscollage;

/**
 * Counts what happens to the charging pushes and alerts in the "push_stats" prefs file: shown,
 * clicked, acted on, dismissed, cancelled, disabled and closed.
 */
public final class PushStats {
    private static final PushStats INSTANCE = new PushStats();
    private static final SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "push_stats");

    public static PushStats getInstance() {
        return INSTANCE;
    }

    private static void count(String key) {
        prefs.putInt(key, prefs.getInt(key, 0) + 1);
    }

    public static void recordShow() {
        count("push_show");
        prefs.putBoolean("push_showing", true);
    }

    public static void recordClick() {
        count("push_click");
    }

    public static void recordAction() {
        count("push_action");
    }

    public static void recordPushDismissed() {
        count("push_dismissed");
    }

    public static void recordPushCancelled() {
        count("push_cancelled");
    }

    public static void recordDisable() {
        count("push_disable");
    }

    public static void recordAlertClose() {
        count("alert_close");
    }

    public static void clearPushState() {
        prefs.putBoolean("push_showing", false);
    }

    /** Writes the counts out now rather than when the prefs file next saves. */
    public static void flush() {
        prefs.commitInt("push_show", prefs.getInt("push_show", 0));
    }
}
