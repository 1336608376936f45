package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantavel.colorcam.sticker.StickerGroup;
import com.tormerio.app.push.impl.FcmFirebaseMessagingService;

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
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:17").putExtra("Title", "New cat stickers")
                .putExtra("Body", "Get the pack").putExtra("ActionType", "Sticker").putExtra("Name", "cat");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification pushed = shadowOf(manager).getAllNotifications().stream().filter(n -> "New cat stickers"
                .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        pushed.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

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
