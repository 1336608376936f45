package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The boost notification's switch: remote defaults until the user's choice is recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class FeatureStateManagerTest {

    private static final class Defaults implements FeatureStateManager.FeatureDefaults {
        boolean show;
        boolean enabled;

        @Override
        public boolean isDefaultShowSetting() {
            return show;
        }

        @Override
        public boolean isDefaultEnabled() {
            return enabled;
        }
    }

    @Test
    public void defaultsRuleUntilRecordedThenTheStoredChoiceStays() {
        FeatureStateManager manager = FeatureStateManager.getInstance();
        Defaults defaults = new Defaults();
        manager.settings.put("BoostNotification", defaults);
        assertFalse(manager.shouldShowSetting("BoostNotification"));

        defaults.show = true;
        defaults.enabled = true;
        assertTrue(manager.shouldShowSetting("BoostNotification"));
        assertTrue(manager.isEnabled("BoostNotification"));

        // The user turns it off in the settings; the switch keeps that over the default.
        manager.setState("BoostNotification", "DefaultEnable", false);
        assertFalse(manager.isEnabled("BoostNotification"));

        manager.recordState("BoostNotification");
        assertTrue(manager.isStateRecorded("BoostNotification"));
        defaults.show = false;
        // Once recorded, a changed remote default no longer moves the switch.
        assertTrue(manager.shouldShowSetting("BoostNotification"));
        assertFalse(manager.isEnabled("BoostNotification"));
    }
}
