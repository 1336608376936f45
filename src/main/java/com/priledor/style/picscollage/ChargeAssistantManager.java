package com.priledor.style.picscollage;

/**
 * The charge assistant feature: whether the remote config turns it on, and the Autopilot topic
 * whose events its pushes, alerts and done page log. config stays null while no topic is running.
 */
public final class ChargeAssistantManager {
    private static final ChargeAssistantManager INSTANCE = new ChargeAssistantManager();

    public Config config;

    public static ChargeAssistantManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ConfigManager.getBoolean(true, "Application", "Modules", "ChargeAssistant", "Enabled");
    }

    /** An Autopilot topic and the names of the events logged under it. */
    public static final class Config {
        private final String category;

        public Config(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public String getPushShowEvent() {
            return "push_show";
        }

        public String getPushClickedEvent() {
            return "push_clicked";
        }

        public String getAlertShowEvent() {
            return "alert_show";
        }

        public String getAlertShowNoAdsEvent() {
            return "alert_show_no_ads";
        }

        public String getAlertClickedEvent() {
            return "alert_clicked";
        }

        public String getAlertClickedNoAdsEvent() {
            return "alert_clicked_no_ads";
        }

        public String getDonePageEvent() {
            return "donepage_show";
        }
    }
}
