package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantavel.colorcam.sticker.StickerGroup;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sticker pack push opens that pack's store page over the home, and the pack downloads. */
@RunWith(RobolectricTestRunner.class)
public class StickerPushTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPackPushOpensThePacksPageAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRoute.pushAndTap("0:17", "New cat stickers", "Get the pack", "Sticker", "cat");

        // The home starts first, the pack's page over it.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(StickerGroupDetailActivity.class, page).setup().get();
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.b4h)).getText().toString());

        StickerGroup group = StickerManager.getInstance().getStickerGroup("cat");
        for (int i = 0; i < 500 && !group.isDownloaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the push's page downloads the pack", group.isDownloaded());
    }
}
