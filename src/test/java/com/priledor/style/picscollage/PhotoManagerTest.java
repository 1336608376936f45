package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The photo manager, opened from the album's cleaner icon (the home page's Gallery tile): it scans
 * the photos on the device and shows what it found in each card; the similar photos card opens
 * their list, where ticking a photo's check box chooses it for deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {

    private static final long T = 1_700_000_000L;
    private ActivityController<PhotoManagerActivity> controller;

    /** A photo saved in the camera folder and listed by the media store. */
    private static File photo(android.graphics.Bitmap picture, String name, long seconds) throws Exception {
        File file = TestPhotos.save(picture, TestPhotos.cameraDir(), name, seconds);
        TestMediaStore.list(file, seconds * 1000);
        return file;
    }

    @Test
    public void scansThePhotosThenTheTickedSimilarOnesAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        File first = photo(TestPhotos.scene(256, 256, 0, 0), "IMG_1.jpg", T);
        File second = photo(TestPhotos.scene(256, 256, 0, 12), "IMG_2.jpg", T + 3);
        File other = photo(TestPhotos.scene(256, 256, 1, 0), "IMG_3.jpg", T + 6);
        photo(TestPhotos.blur(256, 256), "IMG_4.jpg", T + 9);
        AppRoute.loadAlbum(1);
        PhotoAlbumActivity album = AppRoute.openAlbum(AppRoute.GALLERY);
        controller = AppRoute.openPhotoManager(album);
        Activity activity = controller.get();
        String done = activity.getString(R.string.photo_manager_scan_completed);
        for (int i = 0; i < 1200 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());

        PhotoManager manager = PhotoManager.getInstance();
        assertEquals(2, manager.getDuplicateImages().size());
        View similar = activity.findViewById(R.id.photo_manager_similar_photos);
        TextView similarSize = similar.findViewById(R.id.photo_manager_image_size_text_view);
        assertEquals(new FileSize(manager.getDuplicateTotalSize()).display, similarSize.getText().toString());
        // The card shows the similar photos' thumbnails (the image loader reads them on its own threads).
        AppRoute.layOut(activity);
        ImageView thumbnail = ((RecyclerView) similar.findViewById(R.id.photo_manager_image_display_rv))
                .getChildAt(0).findViewById(R.id.photo_manager_main_page_item_iv);
        assertTrue(thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0);
        // The card's icon, title and thumbnails stand apart.
        View icon = similar.findViewById(R.id.photo_manager_image_icon);
        assertTrue(icon.getRight() < similar.findViewById(R.id.photo_manager_title_text_view).getLeft());
        assertTrue(((View) icon.getParent()).getBottom() < similar.findViewById(R.id.photo_manager_image_row_layout).getTop());
        for (int i = 0; i < 250 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        assertEquals(1, manager.getBlurryImages().size());
        assertTrue(manager.getBlurryImages().get(0).imagePath.endsWith("IMG_4.jpg"));

        similar.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarPhotosActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SimilarPhotosActivity.class, next).setup().visible().get();
        View root = AppRoute.layOut(list);
        // The best shot of the group is kept; the user ticks its box too.
        assertEquals(1, manager.duplicateSelection.getSelectedCount());
        CheckBox unticked = (CheckBox) UserRoute.find(root, v -> v.getId() == R.id.group_item_checkbox
                && ((View) v.getParent()).getId() == R.id.group_item_bottom_container && !((CheckBox) v).isChecked());
        UserRoute.touch(unticked, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.duplicateSelection.getSelectedCount());
        assertTrue(unticked.isChecked());

        list.findViewById(R.id.similar_photos_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && (first.exists() || second.exists()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(other.exists());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }
}
