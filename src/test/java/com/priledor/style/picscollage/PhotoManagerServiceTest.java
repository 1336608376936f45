package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The photo manager's scan service, bound as PhotoManagerActivity binds it, over photos the test
 * puts in the camera folder and the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoManagerServiceTest {

    private static final long T = 1_700_000_000L;
    private PhotoManagerService service;

    @Before
    public void setUp() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        TestPhotos.MEDIA.clear();
        Robolectric.setupContentProvider(TestPhotos.MediaProvider.class, MediaStore.AUTHORITY);
        File camera = TestPhotos.cameraDir();
        TestPhotos.save(TestPhotos.scene(256, 256, 0, 0), camera, "IMG_1.jpg", T);
        TestPhotos.save(TestPhotos.scene(256, 256, 0, 12), camera, "IMG_2.jpg", T + 3);
        TestPhotos.save(TestPhotos.scene(256, 256, 1, 0), camera, "IMG_3.jpg", T + 6);
        TestPhotos.save(TestPhotos.blur(256, 256), camera, "IMG_4.jpg", T + 9);
        service = PhotoManagerService.Stub.asInterface(Robolectric.setupService(PhotoManagerService2.class)
                .onBind(new Intent(RuntimeEnvironment.getApplication(), PhotoManagerService2.class)));
    }

    @Test
    public void findsTheRetakeAsSimilarAndTheOutOfFocusShotAsBlurry() throws Exception {
        final Map<String, ImageInfo> hashed = new HashMap<>();
        final CountDownLatch hashDone = new CountDownLatch(1);
        service.calcPHash(new ImagePHashListener.ImagePHashListenerStub() {
            public void onPHashStart() {
            }

            public void onPHashResult(int index, int total, ImageInfo info) {
                hashed.put(new File(info.imagePath).getName(), info);
            }

            public void onPHashError(int error, String msg) {
                hashDone.countDown();
            }

            public void onPHashFinish() {
                hashDone.countDown();
            }
        });
        assertTrue(awaitIdling(hashDone));
        assertEquals(4, hashed.size());
        assertEquals(hashed.get("IMG_1.jpg").groupId, hashed.get("IMG_2.jpg").groupId);
        assertNotEquals(hashed.get("IMG_1.jpg").groupId, hashed.get("IMG_3.jpg").groupId);

        final Map<String, ImageInfo> measured = new HashMap<>();
        final CountDownLatch clarityDone = new CountDownLatch(1);
        service.calcClarity(new BlurryScanCallback.ImageClarityListenerStub() {
            public void onClarityStart() {
            }

            public void onClarityResult(int index, int total, ImageInfo info) {
                measured.put(new File(info.imagePath).getName(), info);
            }

            public void onClarityError(int error, String msg) {
                clarityDone.countDown();
            }

            public void onClarityFinish() {
                clarityDone.countDown();
            }
        });
        assertTrue(awaitIdling(clarityDone));
        assertEquals(4, measured.size());
        assertTrue(PhotoFilter.isEligible(measured.get("IMG_4.jpg")));
        assertTrue(!PhotoFilter.isEligible(measured.get("IMG_3.jpg")));
    }

    /**
     * Waits for the scan while letting the main thread run what is posted to it (Glide hands
     * finished loads to the main thread).
     */
    private static boolean awaitIdling(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            if (latch.await(50, TimeUnit.MILLISECONDS)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }
}
