package com.priledor.style.picscollage;

/**
 * Holds the remote test that drives the notification organizer's promotion: its autopilot topic,
 * the flag that turns the promotion on, the key of the button text, and the topic events logged
 * along the guide. data stays null until a test is set, and callers then take their defaults.
 */
public final class NotificationDataHolder {
    private static final NotificationDataHolder INSTANCE = new NotificationDataHolder();

    public NotificationData data;

    private NotificationDataHolder() {
    }

    public static NotificationDataHolder getInstance() {
        return INSTANCE;
    }

    public static final class NotificationData {
        private final String topicId;
        private final String featureFlagKey;
        private final String buttonTextKey;

        public NotificationData(String topicId, String featureFlagKey, String buttonTextKey) {
            this.topicId = topicId;
            this.featureFlagKey = featureFlagKey;
            this.buttonTextKey = buttonTextKey;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getFeatureFlagKey() {
            return featureFlagKey;
        }

        public String getButtonTextKey() {
            return buttonTextKey;
        }

        public String getPushShownEvent() {
            return "push_shown";
        }

        public String getPushClickedEvent() {
            return "push_clicked";
        }

        public String getAlertShownEvent() {
            return "alert_shown";
        }

        public String getAlertClickedEvent() {
            return "alert_clicked";
        }

        public String getGuideShownEvent() {
            return "guide_shown";
        }

        public String getGuideClickedEvent() {
            return "guide_clicked";
        }

        public String getAppOpenGuideShownEvent() {
            return "appopen_guide_shown";
        }

        public String getAppOpenGuideClickedEvent() {
            return "appopen_guide_clicked";
        }

        public String getUnlockGuideShownEvent() {
            return "unlock_guide_shown";
        }

        public String getUnlockGuideClickedEvent() {
            return "unlock_guide_clicked";
        }

        public String getAppExitGuideClickedEvent() {
            return "appexit_guide_clicked";
        }

        public String getDonePageViewedEvent() {
            return "donepage_viewed";
        }

        public String getDonePageClickedEvent() {
            return "donepage_clicked";
        }

        public String getEnableSuccessEvent() {
            return "enable_success";
        }
    }
}
