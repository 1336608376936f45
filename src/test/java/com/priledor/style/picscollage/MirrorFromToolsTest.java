package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home, settings, more, tools, mirror: the tools list's mirror entry opens the mirror. The entry is
 * listed for the users whom Autopilot's "Toggle" test gives the mirror in place of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorFromToolsTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theToolsListsMirrorOpensTheMirror() throws Exception {
        // The A/B console puts this user in the "Toggle" test's mirror group.
        server = AutopilotConfigFetchTest.serveConsole("\"topic-6wu5r101j\":{\"topic_id\":\"topic-6wu5r101j\",\"topic_type\":\"life_time\","
                + "\"variations\":{\"toggle_notification_camera_place_icon_type\":{\"value\":false}}}");
        Activity settings = MoreSettingsTest.openSettings();
        AutopilotConfigFetchTest.awaitFetch(() -> !RemoteConfig.getBoolean("Toggle", "toggle_notification_camera_place_icon_type", true));
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, "tools");

        Activity tools = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        MoreSettingsTest.tap(tools, "mirror");

        Intent mirror = shadowOf(tools).getNextStartedActivity();
        ResolveInfo opens = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(mirror, 0);
        assertEquals(MirrorActivity.class.getName(), opens.activityInfo.name);
        assertEquals(true, mirror.getBooleanExtra("back_to_tools_activity", false));
    }
}
