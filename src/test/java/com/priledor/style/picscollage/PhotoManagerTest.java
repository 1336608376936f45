package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The photo manager, opened as the album opens it: it scans the photos on the device and shows
 * what it found in each card; the similar photos card opens their list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class PhotoManagerTest {

    private static final long T = 1_700_000_000L;
    private ActivityController<PhotoManagerActivity> controller;

    @Test
    public void scansThePhotosAndOpensTheSimilarOnes() throws Exception {
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File camera = TestPhotos.cameraDir();
        TestPhotos.save(TestPhotos.scene(256, 256, 0, 0), camera, "IMG_1.jpg", T);
        TestPhotos.save(TestPhotos.scene(256, 256, 0, 12), camera, "IMG_2.jpg", T + 3);
        TestPhotos.save(TestPhotos.scene(256, 256, 1, 0), camera, "IMG_3.jpg", T + 6);
        TestPhotos.save(TestPhotos.blur(256, 256), camera, "IMG_4.jpg", T + 9);

        // The system binds the scan service: the binder its onBind returns reaches the connection.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), PhotoManagerService2.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.setupService(PhotoManagerService2.class).onBind(service));
        controller = Robolectric.buildActivity(PhotoManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoManagerActivity.class)).setup();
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
        assertEquals(1, manager.getBlurryImages().size());
        assertTrue(manager.getBlurryImages().get(0).imagePath.endsWith("IMG_4.jpg"));

        similar.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarPhotosActivity.class.getName(), next.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }
}
