package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The organizer's set-up page, from Tools or from the recommendation push: it sends the user to the
 * system settings, and once notification access is granted there the organizer is on and its list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizerActivationTest {

    /** Whether the view has a size and lies inside the 1080x1920 display that AppRoute.layOut lays the screen out for. */
    private static boolean onScreen(View view) {
        Rect at = UserRoute.onScreen(view);
        return !at.isEmpty() && new Rect(0, 0, 1080, 1920).contains(at);
    }

    @Test
    public void theSetUpFromToolsSendsTheUserToTheSettingsAndOpensTheListOnceAccessIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = MoreSettingsTest.openSettings();
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, "tools");
        Activity tools = Robolectric.buildActivity(ToolsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        MoreSettingsTest.tap(tools, app.getString(R.string.ajn));
        Intent guideIntent = shadowOf(tools).getNextStartedActivity();
        assertEquals(OrganizerGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        // The page shows its title in the toolbar and its activate button, on the screen.
        ActivityController<OrganizerGuideActivity> guide = Robolectric.buildActivity(OrganizerGuideActivity.class, guideIntent).setup();
        AppRoute.layOut(guide.get());
        Toolbar toolbar = guide.get().findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.block_notification_title), toolbar.getTitle().toString());
        assertTrue(onScreen(toolbar));
        Button activate = guide.get().findViewById(R.id.notification_activate_button);
        assertEquals(app.getString(R.string.active), activate.getText().toString());
        assertTrue(onScreen(activate));
        activate.performClick();
        assertTrue(OrganizerState.isOrganizerEnabled());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(guide.get()).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(guide.get()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false));
        guide.newIntent(back);
        Intent list = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(NotificationBlockedActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
        NotificationBlockedActivity blocked = Robolectric.buildActivity(NotificationBlockedActivity.class, list).setup().get();
        assertEquals(app.getString(R.string.block_notification_title),
                ((Toolbar) blocked.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** The start's alarm for the organizer's recommendation goes off; its push opens the set-up, which goes straight to the settings. */
    @Test
    public void theRecommendationPushAfterItsAlarmLeadsToTheSystemSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent guideIntent = AppLockRoute.openFromPush(app, NotificationOrganizerReceiver.class, 103913);
        assertEquals(OrganizerGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        OrganizerGuideActivity guide = Robolectric.buildActivity(OrganizerGuideActivity.class, guideIntent).setup().get();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
    }
}
