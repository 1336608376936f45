package net.vallara.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import java.util.ArrayList;
import java.util.List;

import local.server.H5GameServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class H5GameTest {
    private LocalServer server;

    /** The shipped config names the game server at this machine's LocalServer.PORT. */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        new H5GameServer(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> T await(List<T> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void gameFromTheListOpensItsPageInTheAppsWebView() throws Exception {
        String page = "http://127.0.0.1:" + LocalServer.PORT + "/games/snake/index.html";

        final List<AcbH5GameInfoResponse> answers = new ArrayList<>();
        new AcbH5GameInfoRequest().startForFullList(new AcbH5ResponseListener<AcbH5GameInfoResponse>() {
            @Override
            public void onSuccess(AcbH5GameInfoResponse response) {
                answers.add(response);
            }
        });
        AcbH5GameInfo snake = await(answers).getItems()[0];
        assertEquals(4, AcbH5GameInfoRequest.getCachedInfos().getItems().length);
        assertEquals("Snake", snake.getTitle());
        assertEquals("Arcade", snake.getCategories().get(0));

        Application app = RuntimeEnvironment.getApplication();
        new AcbH5GamePlay(app, snake).startActivity(null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcbH5GameActivity.class.getName(), started.getComponent().getClassName());

        AcbH5GameActivity game = Robolectric.buildActivity(AcbH5GameActivity.class, started).setup().get();
        assertEquals(page, shadowOf(game.webView).getLastLoadedUrl());
        assertTrue(game.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void unreachableServerIsReportedAsAFailure() throws Exception {
        server.stop();
        final List<AcbH5GameInfoResponse> failures = new ArrayList<>();
        new AcbH5GameInfoRequest().startForFullList(new AcbH5ResponseListener<AcbH5GameInfoResponse>() {
            @Override
            public void onFailure(AcbH5GameInfoResponse response) {
                failures.add(response);
            }
        });
        assertFalse(await(failures).isSuccessful());
        server = new LocalServer(LocalServer.PORT);
    }
}
