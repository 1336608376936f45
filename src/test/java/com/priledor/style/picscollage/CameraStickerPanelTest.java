package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The camera's own sticker panel: a tapped live sticker is put on the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraStickerPanelTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
        // The catalogue lives for the JVM; its stickers keep the files folder of the test that built it.
        LiveStickerManager.getInstance().loadGroups(false);
        // The debouncer's last tap lives for the JVM while each test's clock starts anew: an earlier
        // test's tap would swallow this one as a double tap.
        ClickDebouncer.lastCallTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStickerTappedOnThePanelIsWorn() throws Exception {
        Activity home = AppRoute.openCameraPage();
        home.findViewById(R.id.b4_).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRoute.layOut(home);

        ViewPager pages = home.findViewById(R.id.kg).findViewById(R.id.ah3);
        RecyclerView grid = pages.getChildAt(pages.getCurrentItem()).findViewById(R.id.agz);
        View beauty = home.findViewById(R.id.hb);
        assertEquals(1f, beauty.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        View bunny = grid.getChildAt(0).findViewById(R.id.agx);
        // The thumbnail takes taps once its preview has come from the server.
        for (int i = 0; i < 3000 && !bunny.hasOnClickListeners(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        bunny.performClick(); // it downloads, then it is put on
        for (int i = 0; i < 3000 && beauty.getAlpha() == 1f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Worn: the camera dims its beauty button while a live sticker is on.
        assertEquals(0.5f, beauty.getAlpha(), 0f);
    }
}
