package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.colorcam.widget.EditMenuBaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The edit page as the photo viewer's edit button opens it: edit a photo on storage, then save it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        freshSaveState();
    }

    private PhotoEditActivity openEditor(File photo) {
        AlbumManager.MediaItem entry = new AlbumManager.MediaItem();
        entry.path = photo.getPath();
        entry.extension = ".jpg";
        Intent intent = new Intent(app, PhotoEditActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("intent_extra_photo_entry", entry)
                .putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EditButton);
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aDoodleDrawnOnAPhotoIsInTheSavedFile() throws Exception {
        File photo = TestPhotos.save(TestPhotos.scene(300, 200, 0, 0), TestPhotos.picturesDir(), "edit.jpg", 1_700_000_000L);
        PhotoEditActivity editor = openEditor(photo);

        editor.onMenuSelected("MENU_ADJUST");
        clickMenu(editor, "MENU_DOODLE");
        DoodleImageView doodle = find(editor.getWindow().getDecorView(), DoodleImageView.class);
        assertNotNull(doodle);
        // One frame on screen: the view learns where the photo sits.
        doodle.draw(new Canvas(Bitmap.createBitmap(doodle.getWidth(), doodle.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20 + 20 * i, 0));
        }
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 170, 120, 0));
        Bitmap result = applyAndSave(editor);
        assertEquals(300, result.getWidth());
        // A stroke shows as pixels far from the photo's own (JPEG noise stays well below).
        assertTrue(changedPixels(decode(photo), result) > 50);
    }

    @Test
    public void aCropToThreeByFourIsSavedAtThatRatio() throws Exception {
        File photo = TestPhotos.save(TestPhotos.scene(400, 200, 0, 0), TestPhotos.picturesDir(), "crop.jpg", 1_700_000_000L);
        PhotoEditActivity editor = openEditor(photo);

        editor.onMenuSelected("MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_3_4");
        Bitmap result = applyAndSave(editor);

        assertEquals(200, result.getHeight());
        assertEquals(150, result.getWidth());
    }

    /** As in a new process: no permission request just before, an empty camera folder. */
    static void freshSaveState() throws Exception {
        // The permission request's double-tap guard outlives a test's clock.
        java.lang.reflect.Field last = PermissionHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // The camera folder the app saves to is fixed when the app's classes load, so it outlives a test.
        File[] old = new File(AlbumManager.CAMERA_DIR).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** The editor's apply button, then save: the save page writes the photo to the camera folder. */
    private static Bitmap applyAndSave(PhotoEditActivity editor) throws Exception {
        editor.findViewById(R.id.b8e).performClick();
        editor.findViewById(R.id.af).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent saveIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SavePhotoActivity.class.getName(), saveIntent.getComponent().getClassName());
        Robolectric.buildActivity(SavePhotoActivity.class, saveIntent).setup();
        // The save starts when the page's entry transition ends, or after a second at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File[] saved = new File(AlbumManager.CAMERA_DIR).listFiles();
        assertEquals(1, saved.length);
        return decode(saved[0]);
    }

    /** Taps the tile of an editor menu, as the user does. */
    private static void clickMenu(PhotoEditActivity editor, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        View tile = findMenu(editor.getWindow().getDecorView(), name);
        assertNotNull(name, tile);
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findMenu(View root, String name) {
        if (root instanceof EditMenuBaseView && name.equals(((EditMenuBaseView) root).getMenuType())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findMenu(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int changedPixels(Bitmap a, Bitmap b) {
        int changed = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                int d = Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
                if (d > 120) {
                    changed++;
                }
            }
        }
        return changed;
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
