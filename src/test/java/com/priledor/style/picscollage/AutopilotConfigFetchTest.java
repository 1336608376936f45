package com.priledor.style.picscollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;

import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = AppContext.class)
public class AutopilotConfigFetchTest {
    private LocalServer server;

    @After
    public void tearDown() {
        System.clearProperty("autopilot.console.url");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void refreshFetchesTopicsFromTheServerAndAnnouncesThem() throws Exception {
        server = new LocalServer().serve("/ap/get", "application/json",
                "{\"data\":{\"topics\":{\"t1\":{\"topic_id\":\"t1\",\"topic_type\":\"one_time\",\"variations\":{\"color\":\"red\"}}}}}");
        System.setProperty("autopilot.console.url", server.url() + "/ap/");
        Application app = RuntimeEnvironment.getApplication();
        AutopilotEvents.SingletonHolder.getInstance().uploader = new EventUploader(app);
        RemoteConfigManager manager = RemoteConfigManager.InstanceHolder.getInstance();
        manager.context = app;
        manager.config = new JsonParser().parse(
                "{\"topics\":{\"t1\":{\"topic_id\":\"t1\",\"topic_type\":\"one_time\",\"variations\":{\"color\":\"blue\"}}}}").getAsJsonObject();
        manager.downloadTask = new ConfigDownloadManager(app);

        manager.refreshRemotePilotConfig();
        Intent finished = null;
        for (int i = 0; i < 500 && finished == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("net.vallara.autopilot.CONFIG_FETCH_FINISHED".equals(intent.getAction())) {
                    finished = intent;
                }
            }
            Thread.sleep(10);
        }

        assertNotNull(finished);
        assertArrayEquals(new String[]{"t1"}, finished.getStringArrayExtra("EXTRA_UPDATE_TOPICS"));
        assertEquals("red", manager.getTopic("t1").getAsJsonObject("variations").get("color").getAsString());
        assertTrue(server.requests().get(0).contains("\"capacity\":[\"t1\"]"));
        assertTrue(AutopilotSettings.hasInitialized(app));
    }
}
