package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** A collage of the photos picked in the album, laid into the first template and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobTest {

    private static MediaItem photo(int color, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = TestPhotos.save(bitmap, TestPhotos.picturesDir(), name, 1_700_000_000L);
        AlbumManager.MediaItem entry = new AlbumManager.MediaItem();
        entry.path = file.getPath();
        return new MediaItem(entry);
    }

    @Test
    public void twoPhotosSideBySideAreSavedAsOneSquarePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhotoEditJobTest.freshSaveState();
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(photo(Color.RED, "red.jpg"));
        picked.add(photo(Color.BLUE, "blue.jpg"));
        Intent intent = new Intent(app, CollageEditActivity.class).putExtra("intent_data_collage_photo", picked);
        CollageEditActivity collage = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        collage.findViewById(R.id.ay4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent saveIntent = shadowOf(collage).getNextStartedActivity();
        Robolectric.buildActivity(SavePhotoActivity.class, saveIntent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] saved = new File(AlbumManager.CAMERA_DIR).listFiles();
        assertEquals(1, saved.length);
        Bitmap result = PhotoEditJobTest.decode(saved[0]);
        // The default 1:1 ratio at the largest size the save allows, the first template's two cells
        // side by side, one photo in each.
        assertEquals(2048, result.getWidth());
        assertEquals(2048, result.getHeight());
        int left = result.getPixel(512, 1024);
        int right = result.getPixel(1536, 1024);
        assertEquals(255, Color.red(left) + Color.red(right), 8);
        assertEquals(255, Color.blue(left) + Color.blue(right), 8);
        assertEquals(255, Math.abs(Color.red(left) - Color.red(right)), 8);
    }
}
