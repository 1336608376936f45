package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The blurry photos list, opened from the photo manager's card: the user selects all and deletes,
 * and the out-of-focus shots leave the device and the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BlurryPhotosTest {

    @Test
    public void selectAllAndDeleteRemovesTheBlurryShots() throws Exception {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File shot = TestPhotos.save(TestPhotos.blur(64, 64), TestPhotos.cameraDir(), "IMG_9.jpg", 1000);
        PhotoManager manager = PhotoManager.getInstance();
        manager.blurryImages.clear();
        manager.blurryImages.add(new ImageInfo(shot));

        Activity activity = Robolectric.buildActivity(BlurryPhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlurryPhotosActivity.class)).setup().get();
        activity.findViewById(R.id.common_photos_select_all_check_box).performClick();
        activity.findViewById(R.id.common_photos_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && shot.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shot.exists());
        assertTrue(manager.getBlurryImages().isEmpty());
        assertEquals(0, manager.blurrySelection.getSelectedCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_photos_empty_layout).getVisibility());
    }

    @Test
    public void unselectingOneShotAfterSelectAllKeepsTheOthersSelected() throws Exception {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        PhotoManager manager = PhotoManager.getInstance();
        manager.blurryImages.clear();
        manager.blurryImages.add(new ImageInfo(TestPhotos.save(TestPhotos.blur(64, 64), TestPhotos.cameraDir(), "IMG_1.jpg", 1000)));
        manager.blurryImages.add(new ImageInfo(TestPhotos.save(TestPhotos.blur(64, 64), TestPhotos.cameraDir(), "IMG_2.jpg", 2000)));

        ActivityController<BlurryPhotosActivity> screen = Robolectric.buildActivity(BlurryPhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlurryPhotosActivity.class)).setup();
        Activity activity = screen.get();
        activity.findViewById(R.id.common_photos_select_all_check_box).performClick();
        View recycler = activity.findViewById(R.id.common_photos_recycler_view);
        UserRoute.find(recycler, v -> v.getId() == R.id.group_item_bottom_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.blurrySelection.getSelectedCount());
        screen.pause().stop().destroy(); // the user leaves the screen
    }
}
