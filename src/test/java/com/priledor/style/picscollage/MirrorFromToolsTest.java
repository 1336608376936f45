package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import local.server.AutopilotServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Home, settings, more, tools, mirror: the tools list's mirror entry opens the mirror. The entry is
 * listed for the users whom Autopilot's "Toggle" test gives the mirror in place of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorFromToolsTest {
    private LocalServer server;

    private static void tap(Activity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        ListView list = activity.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theToolsListsMirrorOpensTheMirror() throws Exception {
        // The A/B console puts this user in the "Toggle" test's mirror group.
        Path console = Files.createTempFile("autopilot-console", ".json");
        Files.write(console, ("{\"topics\":{\"topic-6wu5r101j\":{\"topic_id\":\"topic-6wu5r101j\",\"topic_type\":\"life_time\","
                + "\"variations\":{\"toggle_notification_camera_place_icon_type\":{\"value\":false}}}}}").getBytes(StandardCharsets.UTF_8));
        server = new LocalServer(LocalServer.PORT);
        new AutopilotServer(server, console);
        Application context = RuntimeEnvironment.getApplication();
        // The facade and its sessions are process-wide: an earlier test's application may hold them.
        if (AutopilotFacade.appContext != context) {
            AutopilotFacade.appContext = null;
            AutopilotFacade.initialize(context, AppState.value);
        }
        SessionManager3.getInstance().sessionActive = false;
        Activity home = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        for (int i = 0; i < 400 && RemoteConfig.getBoolean("Toggle", "toggle_notification_camera_place_icon_type", true); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        home.findViewById(R.id.a8k).performClick();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(settings, context.getString(R.string.auy));
        tap(settings, "tools");

        Activity tools = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tap(tools, "mirror");

        Intent mirror = shadowOf(tools).getNextStartedActivity();
        ResolveInfo opens = context.getPackageManager().resolveActivity(mirror, 0);
        assertEquals(MirrorActivity.class.getName(), opens.activityInfo.name);
        assertEquals(true, mirror.getBooleanExtra("back_to_tools_activity", false));
    }
}
