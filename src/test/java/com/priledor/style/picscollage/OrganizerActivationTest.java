package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Opening the organizer without notification access leads to its guide; once access is granted in the system settings the organizer is on and its list opens. */
@RunWith(RobolectricTestRunner.class)
public class OrganizerActivationTest {

    @Test
    public void theGuideSendsTheUserToTheSettingsAndOpensTheListOnceAccessIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationBlockedActivity list = Robolectric.buildActivity(NotificationBlockedActivity.class).setup().get();
        assertTrue(list.isFinishing());
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrganizerGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        ActivityController<OrganizerGuideActivity> guide = Robolectric.buildActivity(OrganizerGuideActivity.class, guideIntent).setup();
        guide.get().findViewById(R.id.notification_activate_button).performClick();
        assertTrue(OrganizerState.isOrganizerEnabled());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(guide.get()).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(guide.get()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false));
        guide.newIntent(back);
        assertEquals(NotificationBlockedActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
    }
}
