/*
 * A single shared holder for an optional ShakeToBoostConfig, which supplies the topic category,
 * feature and event names for shake-to-boost analytics. The config field is public and set from
 * outside this class; while it is null the log methods send nothing. Each log method sends the
 * base event plus a copy with the given type appended.
 */
package com.priledor.style.picscollage;

public final class ShakeToBoostTracker {
    private static final ShakeToBoostTracker INSTANCE = new ShakeToBoostTracker();
    public ShakeToBoostConfig config;

    public static ShakeToBoostTracker getInstance() {
        return INSTANCE;
    }

    private ShakeToBoostTracker() {
    }

    /**
     * With the default event name and type "x", this sends shaketoboost_trial_show and
     * shaketoboost_trial_show_x under the config's category.
     */
    public final void logTrialShow(final String type) {
        if (config != null) {
            EventTracker.logTopicEvent(config.category(), config.trialShowEvent());
            EventTracker.logTopicEvent(config.category(), config.trialShowEvent() + "_" + type);
        }
    }

    public final void logTrialStart(final String type) {
        if (config != null) {
            EventTracker.logTopicEvent(config.category(), config.trialStartEvent());
            EventTracker.logTopicEvent(config.category(), config.trialStartEvent() + "_" + type);
        }
    }

    /**
     * Implementations must supply category and feature; every event name has a default that an
     * implementation can override.
     */
    public interface ShakeToBoostConfig {
        String category();

        String feature();

        default String trialShowEvent() {
            return "shaketoboost_trial_show";
        }

        default String trialStartEvent() {
            return "shaketoboost_trial_start";
        }

        default String guideShowEvent() {
            return "shaketoboost_guide_show";
        }

        default String enabledFlagKey() {
            return "shaketoboost_enabled";
        }

        default String shakedEvent() {
            return "shaketoboost_shaked";
        }

        default String donePageStartedEvent() {
            return "shaketoboost_donepage_started";
        }
    }
}
