package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    private Application app;
    private File trip;
    private File shot;
    private File trips;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        trips = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trips");
        shot = TestMediaStore.add(camera, "IMG_1.jpg", 0, 1_000_000L);
        trip = TestMediaStore.add(trips, "beach.jpg", 1, 2_000_000L);
    }

    /** Storage access granted: the album (which the app's start made) loads the media store's folders. */
    private static void startApp(int albums) throws Exception {
        AlbumManager.getInstance().startLoading();
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == albums);
    }

    private static void video(File dir, String name, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", new File(dir, name).getPath());
        values.put("datetaken", dateTaken);
        values.put("mime_type", "video/mp4");
        AppContext.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void theCameraLeadsThenFoldersByNewestItemWithTheirVideosCounted() throws Exception {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved");
        TestMediaStore.add(saved, "a.jpg", 0, 2_500_000L);
        video(trips, "surf.mp4", 3_000_000L);
        video(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Clips"), "old.mp4", 500_000L);
        startApp(4);
        AlbumManager albums = AlbumManager.getInstance();
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = albums.getAlbumName(albums.getAlbumIdAt(i));
        }
        assertEquals(Arrays.asList("Camera", "Trips", "Saved", "Clips"), Arrays.asList(names));
        String tripsId = albums.getAlbumIdAt(1);
        assertEquals(2, albums.getAlbumTotalCount(tripsId));
        assertTrue(albums.getPhotoAt(tripsId, 0).isVideo);
        assertEquals(trip.getPath(), albums.getPhotoAt(tripsId, 1).path);
        assertNull(albums.getPhotoAt(tripsId, 2));
    }

    @Test
    public void browseFolderThenViewShareEditInspectAndDeleteAPhoto() throws Exception {
        startApp(2);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        ((ViewPager) album.findViewById(R.id.bo)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = album.findViewById(R.id.bn);
        assertEquals(2, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trips", ((Toolbar) album.findViewById(R.id.b9n)).getTitle().toString());
        ViewPager pages = album.findViewById(R.id.bo);
        RecyclerView photos = pages.getChildAt(1).findViewById(R.id.avy);
        photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().visible().get();
        assertEquals("1/1", ((Toolbar) single.findViewById(R.id.b9n)).getTitle().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        single.findViewById(R.id.b22).performClick();
        Intent send = shadowOf(single).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = app.getContentResolver().query(shared, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(trip.getPath(), row.getString(0));
        }
        single.findViewById(R.id.a00).performClick();
        Intent edit = shadowOf(single).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(trip.getPath(), ((AlbumManager.MediaItem) edit.getSerializableExtra("intent_extra_photo_entry")).path);

        shadowOf(single).clickMenuItem(R.id.ae);
        RecyclerView info = Robolectric.buildActivity(FileInfoActivity.class, shadowOf(single).getNextStartedActivity())
                .setup().visible().get().findViewById(R.id.aw1);
        assertEquals(trip.getPath(), ((TextView) info.getChildAt(1).findViewById(R.id.vx)).getText().toString());
        assertEquals("64x48", ((TextView) info.getChildAt(4).findViewById(R.id.vx)).getText().toString());

        single.findViewById(R.id.vc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().mCache.getAlbumCount() == 1);
        assertFalse(trip.exists());
        assertEquals("0/0", ((Toolbar) single.findViewById(R.id.b9n)).getTitle().toString());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        assertEquals(1, AlbumManager.getInstance().mCache.getAlbumCount());
    }

    /** The album's Select, then a tap on each of the photos in the Photos tab's grid. */
    private static void pick(PhotoAlbumActivity album, File... photos) {
        RecyclerView grid = ((ViewPager) album.findViewById(R.id.bo)).getChildAt(0).findViewById(R.id.avy);
        shadowOf(album).clickMenuItem(R.id.ag);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            MediaItem item = ((GalleryAdapter) grid.getAdapter()).getItem(i);
            for (File photo : photos) {
                if (item.isMedia() && item.data.path.equals(photo.getPath())) {
                    grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        }
    }

    @Test
    public void photosPickedInTheGridAreSharedAsUrisAnotherAppReads() throws Exception {
        File retake = TestMediaStore.add(shot.getParentFile(), "IMG_2.jpg", 1, 1_500_000L);
        startApp(2);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        pick(album, shot, retake);
        // (Share taps within 1.5 s of the last are dropped; the test's clock starts near 0.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(album).clickMenuItem(R.id.ai);
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Set<Long> sizes = new HashSet<>();
        for (Uri shared : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", shared.getScheme());
            try (InputStream in = app.getContentResolver().openInputStream(shared)) {
                sizes.add((long) in.readAllBytes().length);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(shot.length(), retake.length())), sizes);
    }

    @Test
    public void photosPickedInTheGridAreTheOnesDeleted() throws Exception {
        File retake = TestMediaStore.add(shot.getParentFile(), "IMG_2.jpg", 1, 1_500_000L);
        startApp(2);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        pick(album, retake);
        assertEquals("1 " + album.getString(R.string.asn), ((Toolbar) album.findViewById(R.id.b9n)).getTitle().toString());
        shadowOf(album).clickMenuItem(R.id.a1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String cameraId = AlbumManager.getInstance().getAlbumIdAt(0);
        TestMediaStore.waitFor(() -> AlbumManager.getInstance().getAlbumTotalCount(cameraId) == 1 && album.mode == 3);
        assertFalse(retake.exists());
        assertTrue(shot.exists());
        assertEquals(shot.getPath(), AlbumManager.getInstance().getPhotoAt(cameraId, 0).path);
    }
}
