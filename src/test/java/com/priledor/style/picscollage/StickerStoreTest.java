package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantavel.colorcam.sticker.StickerGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The sticker store lists the configured groups; a downloaded group's detail page applies it to a photo. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", null);
        StickerManager.getInstance().reloadStickerList();
    }

    @Test
    public void aDownloadedGroupIsAppliedThroughTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> cats = new HashMap<>();
        cats.put("zipName", "cat");
        cats.put("showName", "Cats");
        cats.put("showCount", 2);
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config",
                Collections.singletonMap("Application", Collections.singletonMap("StickerList", Collections.singletonList(cats))));
        StickerManager.getInstance().reloadStickerList();
        for (String name : new String[] {"cat-00.webp", "cat-01.webp"}) {
            File sticker = new File(app.getFilesDir(), "Stickers/cat-webp/" + name);
            sticker.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(sticker)) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent openStore = new Intent(app, FilterActivity.class).putExtra("intent_key_default_tab", "tab_sticker")
                .putExtra("show_default_tab_only", true).putExtra("entry_from", 0);
        Activity store = Robolectric.buildActivity(FilterActivity.class, openStore).setup().get();
        RecyclerView groups = (RecyclerView) ((ViewGroup) store.findViewById(R.id.su)).getChildAt(0);
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        groups.getChildAt(0).findViewById(R.id.a3w).performClick();

        Intent detailIntent = shadowOf(store).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(StickerGroupDetailActivity.class, detailIntent).setup().get();
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.b4h)).getText().toString());
        assertEquals("2 Stickers", ((TextView) detail.findViewById(R.id.b4g)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.b55).performClick();

        Intent album = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("cat", ((StickerGroup) album.getParcelableExtra("apply_store_item")).name);
    }
}
