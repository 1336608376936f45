package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;


import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A live sticker push opens the camera, which downloads that sticker; its push then opens the camera wearing it, and beauty stays off. */
@RunWith(RobolectricTestRunner.class)
public class LiveStickerPushTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
        // The catalogue lives for the JVM; its stickers keep the files folder of the test that built it.
        LiveStickerManager.getInstance().loadGroups(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a live sticker push as Firebase does and taps its notification; the screen it opens. */
    private static Activity pushAndTap(Application app, String id) throws Exception {
        AppRoute.pushAndTap(id, "New: Bunny", "Try it on", "LiveSticker", "bunny");
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePushedStickerDownloadsAndIsWornAndBlocksBeauty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pushAndTap(app, "0:7");
        File pack = new File(app.getFilesDir(), "liveStickers/bunny/sticker.png");
        for (int i = 0; i < 2000 && !pack.isFile(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pack.isFile());

        // Once it is down, the sticker's push opens the camera wearing it.
        Activity camera = pushAndTap(app, "0:8");
        assertEquals(0.5f, camera.findViewById(R.id.hb).getAlpha(), 0f);
        camera.findViewById(R.id.hb).performClick();
        assertEquals(camera.getString(R.string.id), ShadowToast.getTextOfLatestToast());
        assertNull(camera.findViewById(R.id.b5f));
    }
}
