package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import local.server.AutopilotServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The A/B service's console (on this machine, as the shipped config names it) sets a variant; the app's next session serves it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutopilotConfigFetchTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The console on this machine answers with these topics. The facade and its sessions are
     * process-wide and an earlier test's application may hold them, so this application's start
     * runs the facade's setup again, as a new process does.
     */
    static LocalServer serveConsole(String topics) throws Exception {
        Path console = Files.createTempFile("autopilot-console", ".json");
        Files.write(console, ("{\"topics\":{" + topics + "}}").getBytes(StandardCharsets.UTF_8));
        LocalServer server = new LocalServer(LocalServer.PORT);
        new AutopilotServer(server, console);
        Application app = RuntimeEnvironment.getApplication();
        if (AutopilotFacade.appContext != app) {
            AutopilotFacade.appContext = null;
            AutopilotFacade.initialize(app, AppState.value);
        }
        SessionManager3.getInstance().sessionActive = false;
        return server;
    }

    /** Lets the session's fetch run until the condition holds, for 40 s of the app's time at most. */
    static void awaitFetch(BooleanSupplier fetched) throws InterruptedException {
        for (int i = 0; i < 400 && !fetched.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void aVariantSetOnTheConsoleIsServedAfterTheSessionFetchesIt() throws Exception {
        server = serveConsole("\"topic-1539150051383-735\":{\"topic_id\":\"topic-1539150051383-735\","
                + "\"topic_type\":\"life_time\",\"variations\":{\"whitedot_style\":{\"value\":\"2\"}}}");
        assertEquals("1", AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_style", "1"));

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        awaitFetch(() -> "2".equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_style", "1")));
        assertEquals("2", AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_style", "1"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /autopilot/v3/get") && r.contains("topic-1539150051383-735")));
    }

    /** The console answers with a null "data": the session's fetch ends, reported as failed. */
    @Test
    public void aConsoleAnswerWithNullDataEndsTheFetchAsFailed() throws Exception {
        assertTheAnswerEndsTheFetchAsFailed("{\"data\":null}");
    }

    /** The console answers with no "data" at all: the session's fetch ends, reported as failed. */
    @Test
    public void aConsoleAnswerWithoutDataEndsTheFetchAsFailed() throws Exception {
        assertTheAnswerEndsTheFetchAsFailed("{}");
    }

    private void assertTheAnswerEndsTheFetchAsFailed(String answer) throws Exception {
        server = serveConsole("");
        server.serve("/autopilot/v3/get", "application/json", answer);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        BooleanSupplier finished = () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "net.vallara.autopilot.CONFIG_FETCH_FINISHED".equals(i.getAction()));
        awaitFetch(finished);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /autopilot/v3/get")));
        assertTrue(finished.getAsBoolean());
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "net.vallara.autopilot.CONFIG_FETCH_FINISHED".equals(i.getAction()))
                .findFirst().get().getBooleanExtra("EXTRA_RESULT", true));
    }
}
