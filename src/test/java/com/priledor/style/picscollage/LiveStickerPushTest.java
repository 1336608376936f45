package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A live sticker push opens the camera wearing that sticker; beauty stays off while it is on. */
@RunWith(RobolectricTestRunner.class)
public class LiveStickerPushTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", null);
        LiveStickerManager.getInstance().loadGroups(false);
    }

    @Test
    public void thePushedStickerIsOnAndBlocksBeauty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> group = new HashMap<>();
        group.put("groupName", "fun");
        group.put("groupShowName", Collections.singletonMap("en", "Fun"));
        group.put("LiveStickers", Collections.singletonList(Collections.singletonMap("name", "cat")));
        Map<String, Object> groups = new HashMap<>();
        groups.put("LiveStickerGroupList", Collections.singletonList(group));
        groups.put("NewList", Collections.emptyList());
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config",
                Collections.singletonMap("Application", Collections.singletonMap("LiveStickerGroupConfig", groups)));
        LiveStickerManager.getInstance().loadGroups(false);
        File downloaded = new File(app.getFilesDir(), "liveStickers/cat");
        downloaded.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            out.write(new byte[] {1, 2, 3});
        }

        new PushNotificationReceiver().onReceive(app,
                new Intent().putExtra("actionType", "LiveSticker").putExtra("name", "cat"));
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        assertEquals(0.5f, camera.findViewById(R.id.hb).getAlpha(), 0f);
        camera.findViewById(R.id.hb).performClick();
        assertEquals(camera.getString(R.string.id), ShadowToast.getTextOfLatestToast());
        assertNull(camera.findViewById(R.id.b5f));
    }
}
