package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.widget.EditMenuBaseView;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The edit page as the home page's Edit tile opens it on a photo picked in the album: edit with the menu bar, then save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditJobTest {

    private Application app;
    private static SavePhotoActivity savePage;
    private static File savedFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        freshSaveState();
    }

    /** A photo taken with the camera app: the album's Photos tab lists the camera folder. */
    private static File photo(String name, int width, int height) throws Exception {
        return TestMediaStore.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                name, TestPhotos.scene(width, height, 0, 0), 2_000_000L);
    }

    /** The home page's Edit tile, then the photo tapped in the album it opens. */
    private static PhotoEditActivity openEditor(File photo) throws Exception {
        AppRoute.loadAlbum(1);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.EDIT);
        AppRoute.tapPhoto(album, photo.getPath());
        Intent edit = shadowOf(album).getNextStartedActivity();
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void aDoodleDrawnOnAPhotoIsInTheSavedFile() throws Exception {
        File photo = photo("edit.jpg", 300, 200);
        PhotoEditActivity editor = openEditor(photo);

        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_DOODLE");
        View doodle = UserRoute.find(editor.getWindow().getDecorView(), v -> v instanceof DoodleImageView);
        // One frame on screen: the view learns where the photo sits.
        doodle.draw(new Canvas(Bitmap.createBitmap(doodle.getWidth(), doodle.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20 + 20 * i, 0));
        }
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 170, 120, 0));
        editor.findViewById(R.id.b8e).performClick();
        Bitmap result = save(editor);
        assertEquals(300, result.getWidth());
        // A stroke shows as pixels far from the photo's own (JPEG noise stays well below).
        assertTrue(changedPixels(decode(photo), result) > 50);

        // Share, once saved: the saved file goes to the app the user picks.
        shadowOf(savePage).clickMenuItem(R.id.ai);
        Intent chooser = shadowOf(savePage).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A uri the picked app may read: the app's own provider hands it the saved file.
        android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertEquals(0, changedPixels(result, BitmapFactory.decodeStream(in)));
        }
    }

    /** The save page's Smart Charging card: Try It turns the charging screen on, so the next save offers it no more and plugging in brings the charging push. */
    @Test
    public void theSavePagesTryItTurnsTheChargingScreenOn() throws Exception {
        app.sendStickyBroadcast(ChargingImproverReportTest.battery(30, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        PhotoEditActivity editor = openEditor(photo("charge.jpg", 120, 80));
        save(editor);
        assertEquals(app.getString(R.string.ln), ((TextView) savePage.findViewById(R.id.aap)).getText().toString());
        savePage.findViewById(R.id.aam).performClick();
        assertEquals(app.getString(R.string.aq6), ShadowToast.getTextOfLatestToast());

        save(editor);
        assertEquals(app.getString(R.string.aq8), ((TextView) savePage.findViewById(R.id.aap)).getText().toString());
        app.sendBroadcast(ChargingImproverReportTest.battery(31, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        ChargingPushView push = ChargingImproverReportTest.shown(ChargingPushView.class);
        assertEquals("31", ((TextView) push.findViewById(R.id.txt_battery_remaining_percent)).getText().toString());
    }

    @Test
    public void aFilterPickedFromTheStripIsApplied() throws Exception {
        LocalServer server = ResourceServer.install(new LocalServer(LocalServer.PORT));
        try {
            PhotoEditActivity editor = openEditor(photo("filter.jpg", 300, 200));
            // The menu bar's tiles say what they open.
            TextView label = menuTile(editor, "MENU_FILTER").findViewById(R.id.ak5);
            assertTrue(label.isShown());
            assertEquals("Filter", label.getText().toString());
            clickMenu(editor, "MENU_FILTER");
            AppRoute.layOut(editor);
            RecyclerView strip = editor.findViewById(R.id.a1s);
            View name = UserRoute.findText(strip, "Mono");
            View mono = (View) name.getParent();
            // The whole tile, preview and name, stands in the strip.
            assertTrue(mono.findViewById(R.id.b5l).getHeight() > 0);
            assertTrue(name.getBottom() <= mono.getHeight());
            assertTrue(mono.getBottom() <= strip.getHeight() - strip.getPaddingBottom());

            FilterStoreTest.pick(mono, "Mono");
            AppRoute.layOut(editor);
            // Its strength slider (a second tap on the tile shows it) is a bar a finger can drag.
            assertTrue(editor.findViewById(R.id.b0p).getHeight() >= 48 * editor.getResources().getDisplayMetrics().density);
            // The picked tile shows as chosen.
            assertEquals(View.VISIBLE, ((View) UserRoute.findText(strip, "Mono").getParent()).findViewById(R.id.b5n).getVisibility());
            // The Original tile shows its preview too.
            assertNotNull(((ImageView) ((View) UserRoute.findText(strip, "Original").getParent()).findViewById(R.id.b5l)).getDrawable());
            editor.findViewById(R.id.b8e).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(editor.findViewById(R.id.bc5).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCropToThreeByFourIsSavedAtThatRatio() throws Exception {
        PhotoEditActivity editor = openEditor(photo("crop.jpg", 400, 200));

        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_3_4");
        editor.findViewById(R.id.b8e).performClick();
        Bitmap result = save(editor);

        assertEquals(200, result.getHeight());
        assertEquals(150, result.getWidth());
    }

    @Test
    public void undoAfterACropSavesThePhotoAsItWas() throws Exception {
        PhotoEditActivity editor = openEditor(photo("undo.jpg", 400, 200));
        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_DIN");
        editor.findViewById(R.id.b8e).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.findViewById(R.id.bc5).isEnabled());

        editor.findViewById(R.id.bc5).performClick();
        assertEquals(400, save(editor).getWidth());
    }

    @Test
    public void redoAfterAnUndoBringsTheCropBack() throws Exception {
        PhotoEditActivity editor = openEditor(photo("redo.jpg", 400, 200));
        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_3_4");
        editor.findViewById(R.id.b8e).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.findViewById(R.id.aw2).isEnabled());
        editor.findViewById(R.id.bc5).performClick();
        assertTrue(editor.findViewById(R.id.aw2).isEnabled());

        editor.findViewById(R.id.aw2).performClick();
        assertEquals(150, save(editor).getWidth());
    }

    @Test
    public void aCancelledCropLeavesThePhotoAsItWas() throws Exception {
        PhotoEditActivity editor = openEditor(photo("keep.jpg", 400, 200));
        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_3_4");
        editor.findViewById(R.id.a4q).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Back to the adjust menu, with the ratios gone.
        assertNull(UserRoute.find(editor.getWindow().getDecorView(), v -> v instanceof EditMenuBaseView
                && "MENU_CROP_3_4".equals(((EditMenuBaseView) v).getMenuType()) && v.isShown()));
        assertEquals(400, save(editor).getWidth());
    }

    @Test
    public void closingAnEditedPhotoAsksBeforeLeaving() throws Exception {
        PhotoEditActivity editor = openEditor(photo("close.jpg", 400, 200));
        clickMenu(editor, "MENU_ADJUST");
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_DIN");
        editor.findViewById(R.id.b8e).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.x).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.x).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aScreenshotEditIsSavedInPlaceWithoutTheSavePage() throws Exception {
        File shot = TestPhotos.save(TestPhotos.scene(200, 300, 0, 0), TestPhotos.picturesDir(), "shot.png", 1_700_000_000L);
        // As the screenshot page opens the editor.
        Intent intent = new Intent(app, PhotoEditActivity.class).setData(android.net.Uri.fromFile(shot))
                .putExtra("controller_name", "MENU_SCREEN_CAPTURE")
                .putExtra("EXTRA_SHOULD_SHOW_AD_AFTER_EXIT", false)
                .putExtra("EXTRA_SHOULD_ENTER_SAVE_PAGE_FOR_SAVE", false)
                .putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.ScreenCapture);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        clickMenu(editor, "MENU_CROP");
        clickMenu(editor, "MENU_CROP_DIN");
        editor.findViewById(R.id.b8e).performClick();
        editor.findViewById(R.id.af).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.a7u), ShadowToast.getTextOfLatestToast());
        Bitmap saved = decode(new File(AlbumManager.CAMERA_DIR).listFiles()[0]);
        // Square, as wide as the photo (the window maps back from the screen to the pixel).
        assertEquals(saved.getWidth(), saved.getHeight());
        assertEquals(200, saved.getWidth(), 1);
    }

    @Test
    public void aGifIsNotOpenedForEditing() throws Exception {
        File gif = photo("moving.gif", 40, 40);
        AppRoute.loadAlbum(1);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.EDIT);
        AppRoute.tapPhoto(album, gif.getPath());

        assertNull(shadowOf(album).getNextStartedActivity());
        assertEquals(app.getString(R.string.wp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveIntoAFolderThatCannotBeMadeReportsAnError() throws Exception {
        File blocker = new File(app.getCacheDir(), "blocker");
        blocker.createNewFile();
        boolean[] failed = new boolean[1];
        SavePhotoTask task = new SavePhotoTask(new SavePhotoTask.SaveCallback() {
            @Override
            public void onError() {
                failed[0] = true;
            }

            @Override
            public void onSaved(String path) {
            }
        });
        task.input = TestPhotos.scene(40, 40, 0, 0);
        task.items = java.util.Collections.singletonList(new ImageSaveOptions(blocker.getPath() + "/Camera"));
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(failed[0]);
    }

    /** As in a new process on a phone that has been on a while: an empty camera folder, the app started a second ago. */
    static void freshSaveState() {
        // (A test's clock starts near 0, where the permission request's double-tap guard would see a tap just before.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The camera folder the app saves to is fixed when the app's classes load, so it outlives a test.
        File[] old = new File(AlbumManager.CAMERA_DIR).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** The editor's save button: the save page writes the photo to the camera folder. */
    private static Bitmap save(PhotoEditActivity editor) throws Exception {
        java.util.List<File> before = java.util.Arrays.asList(new File(AlbumManager.CAMERA_DIR).listFiles());
        editor.findViewById(R.id.af).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent saveIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SavePhotoActivity.class.getName(), saveIntent.getComponent().getClassName());
        savePage = Robolectric.buildActivity(SavePhotoActivity.class, saveIntent).setup().get();
        // The save starts when the page's entry transition ends, or after a second at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.util.List<File> saved = new java.util.ArrayList<>(java.util.Arrays.asList(new File(AlbumManager.CAMERA_DIR).listFiles()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        savedFile = saved.get(0);
        return decode(savedFile);
    }

    /** Taps the tile of an editor menu, as the user does. */
    private static void clickMenu(PhotoEditActivity editor, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        menuTile(editor, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tile of an editor menu, as the menu bar shows it. */
    private static View menuTile(PhotoEditActivity editor, String name) {
        View tile = UserRoute.find(editor.getWindow().getDecorView(),
                v -> v instanceof EditMenuBaseView && name.equals(((EditMenuBaseView) v).getMenuType()));
        assertNotNull(name, tile);
        return tile;
    }

    static int changedPixels(Bitmap a, Bitmap b) {
        int changed = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 120) {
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
}
