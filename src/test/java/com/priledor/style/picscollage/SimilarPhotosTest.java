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

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The similar photos list: with "keep the best photo" on (as it opens), every shot of a group but
 * the largest is chosen, and deleting cleans just those.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SimilarPhotosTest {

    @Test
    public void deletingKeepsOnlyTheBestShotOfEachGroup() throws Exception {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File camera = TestPhotos.cameraDir();
        File small = TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), camera, "s.jpg", 1000);
        File best = TestPhotos.save(TestPhotos.scene(256, 256, 0, 4), camera, "b.jpg", 1001);
        File medium = TestPhotos.save(TestPhotos.scene(128, 128, 0, 8), camera, "m.jpg", 1002);
        PhotoManager manager = PhotoManager.getInstance();
        manager.groups.clear();
        PhotoGroup group = new PhotoGroup(3);
        group.addImage(new ImageInfo(small));
        group.addImage(new ImageInfo(best));
        group.addImage(new ImageInfo(medium));
        manager.groups.put(3, group);

        Activity activity = Robolectric.buildActivity(SimilarPhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimilarPhotosActivity.class)).setup().get();
        assertEquals(2, manager.duplicateSelection.getSelectedCount());
        assertEquals(small.length() + medium.length(), manager.duplicateSelection.getTotalSize());

        activity.findViewById(R.id.similar_photos_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && (small.exists() || medium.exists()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(small.exists());
        assertFalse(medium.exists());
        assertTrue(best.exists());
        assertEquals(1, group.size()); // other groups may come from a scan an earlier test started
    }
}
