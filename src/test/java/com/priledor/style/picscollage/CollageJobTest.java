package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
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
import java.util.Arrays;
import java.util.List;

/** A collage of the photos picked in the album the Collage tile opens, laid into a template the user chooses, and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        PhotoEditJobTest.freshSaveState();
    }

    /** A photo of one colour, taken with the camera app (the album's Photos tab lists the camera folder). */
    private static File photo(int color, String name, long dateTaken) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return TestMediaStore.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                name, bitmap, dateTaken);
    }

    /** The home page's Collage tile: the album opens for picking, the photos are tapped, then the button that reads Next. */
    private static CollageEditActivity open(File... photos) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppRoute.loadAlbum(1);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.COLLAGE);
        for (File photo : photos) {
            AppRoute.tapPhoto(album, photo.getPath());
        }
        UserRoute.findText(album.getWindow().getDecorView(), "Next").performClick();
        Intent next = shadowOf(album).getNextStartedActivityForResult().intent;
        CollageEditActivity collage = Robolectric.buildActivity(CollageEditActivity.class, next).setup().get();
        // The image loader reads the photos on its own threads.
        for (int i = 0; i < 250 && collage.puzzleView.pieces.size() < photos.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return collage;
    }

    /** The save button: the save page writes the collage to the camera folder. */
    private static Bitmap save(CollageEditActivity collage) throws Exception {
        List<File> before = Arrays.asList(new File(AlbumManager.CAMERA_DIR).listFiles());
        collage.findViewById(R.id.ay4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(SavePhotoActivity.class, shadowOf(collage).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<File> saved = new ArrayList<>(Arrays.asList(new File(AlbumManager.CAMERA_DIR).listFiles()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        return PhotoEditJobTest.decode(saved.get(0));
    }

    @Test
    public void twoPhotosInAChosenTemplateAndRatioAreSavedAsOnePicture() throws Exception {
        CollageEditActivity collage = open(photo(Color.RED, "red.jpg", 1_000_000L), photo(Color.BLUE, "blue.jpg", 2_000_000L));

        // Template: the second one, the two cells one above the other; then back, and the 16:9 ratio.
        EditFragment panels = collage.editFragment;
        ((ViewGroup) panels.primaryPanel).getChildAt(0).performClick();
        pick((RecyclerView) panels.secondaryPanel, 1);
        collage.onBackPressed();
        ((ViewGroup) panels.primaryPanel).getChildAt(1).performClick();
        pick((RecyclerView) panels.secondaryPanel, 4);

        Bitmap result = save(collage);
        assertEquals(16 / 9f, result.getWidth() / (float) result.getHeight(), 0.01f);
        int top = result.getPixel(result.getWidth() / 2, result.getHeight() / 4);
        int bottom = result.getPixel(result.getWidth() / 2, result.getHeight() * 3 / 4);
        // One photo in each cell.
        assertEquals(255, Color.red(top) + Color.red(bottom), 8);
        assertEquals(255, Color.blue(top) + Color.blue(bottom), 8);
        assertEquals(255, Math.abs(Color.red(top) - Color.red(bottom)), 8);
    }

    @Test
    public void aSinglePhotoFillsEveryCellOfTheTemplate() throws Exception {
        CollageEditActivity collage = open(photo(Color.RED, "one.jpg", 1_000_000L));
        // The second template: two cells side by side.
        ((ViewGroup) collage.editFragment.primaryPanel).getChildAt(0).performClick();
        pick((RecyclerView) collage.editFragment.secondaryPanel, 1);

        Bitmap result = save(collage);
        for (int x : new int[]{result.getWidth() / 4, result.getWidth() * 3 / 4}) {
            assertEquals(255, Color.red(result.getPixel(x, result.getHeight() / 2)), 8);
            assertEquals(0, Color.green(result.getPixel(x, result.getHeight() / 2)), 8);
        }
    }

    private static void pick(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
