package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

/** Cleaning the photos the user chose among the similar ones. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCleanTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
        TestPhotos.MEDIA.clear();
        PhotoManager.getInstance().groups.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void theChosenSimilarPhotoIsDeletedAndLeavesItsGroup() throws Exception {
        File camera = TestPhotos.cameraDir();
        ImageInfo keep = new ImageInfo(TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), camera, "k.jpg", 1000));
        ImageInfo drop = new ImageInfo(TestPhotos.save(TestPhotos.scene(64, 64, 0, 9), camera, "d.jpg", 1002));
        PhotoManager manager = PhotoManager.getInstance();
        PhotoGroup group = new PhotoGroup(7);
        group.addImage(keep);
        group.addImage(drop);
        manager.groups.put(7, group);
        assertEquals(2, manager.getDuplicateImages().size());

        manager.duplicateSelection.addImages(new HashSet<>(Collections.singleton(drop)));
        final boolean[] done = {false};
        manager.duplicateSelection.onSelectionAction(() -> done[0] = true, "Similar");
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done[0]);
        assertFalse(new File(drop.imagePath).exists());
        assertTrue(new File(keep.imagePath).exists());
        assertEquals(0, manager.duplicateSelection.getSelectedCount());
        assertTrue(manager.getDuplicateImages().isEmpty());
        assertEquals(1, manager.getGroupImages(7).size());
    }
}
