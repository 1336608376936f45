package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo manager's screenshot list, filled as PhotoManagerActivity's connection to the scan
 * service fills it: only photos in a screenshot folder under DCIM or Pictures count. (The rule
 * reads the whole folder path, and Robolectric's storage folder is named after the test, so the
 * test's names leave out that word.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureListTest {

    @Test
    public void onlyShotsInTheStandardCaptureFolderAreListed() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File shot = TestPhotos.save(TestPhotos.scene(64, 64, 0, 0), new File(TestPhotos.picturesDir(), "Screenshots"), "Screenshot_1.png", 1000);
        TestPhotos.save(TestPhotos.scene(64, 64, 1, 0), TestPhotos.cameraDir(), "IMG_1.jpg", 1001);
        File elsewhere = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Screenshots");
        TestPhotos.save(TestPhotos.scene(64, 64, 1, 5), elsewhere, "Screenshot_2.png", 1002);

        PhotoManager manager = PhotoManager.getInstance();
        manager.allScanDone = false;
        manager.allImages.clear();
        manager.screenshotImages.clear();
        new MediaServiceConnection(manager).onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), PhotoManagerService2.class),
                Robolectric.setupService(PhotoManagerService2.class)
                        .onBind(new Intent(RuntimeEnvironment.getApplication(), PhotoManagerService2.class)));
        for (int i = 0; i < 600 && !manager.allScanDone; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.scanService.cancel();

        assertTrue(manager.allScanDone);
        assertEquals(3, manager.allImages.size());
        List<String> screenshots = new ArrayList<>();
        for (ImageInfo info : manager.getScreenshots()) {
            screenshots.add(info.imagePath);
        }
        assertEquals(java.util.Collections.singletonList(shot.getPath()), screenshots);
        assertEquals(shot.length(), manager.getScreenshotsTotalSize());
    }
}
