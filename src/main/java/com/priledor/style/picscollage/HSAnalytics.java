package com.priledor.style.picscollage;

/**
 * The analytics switch that the analytics providers (AppsFlyer, Flurry) check before they record
 * anything: on unless the app config (libCommons/Analytics/Enabled) turns it off.
 */
public final class HSAnalytics {
    public static final class Delegate {
        private static final Config CONFIG = new Config();

        public static Config getConfig() {
            return CONFIG;
        }

        private Delegate() {
        }
    }

    public static final class Config {
        public boolean isEnabled() {
            return ConfigManager.getBoolean(true, "libCommons", "Analytics", "Enabled");
        }
    }

    private HSAnalytics() {
    }
}
