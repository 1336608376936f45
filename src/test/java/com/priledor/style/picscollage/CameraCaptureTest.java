package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera page takes a picture on the shutter, freezes it, then saves it or hands it to the editor; another app's capture without a uri gets it inline. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    /** Runs the main looper until the condition holds (the capture runs on a pool thread). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the camera page, presses the shutter and waits for the frozen photo; the user looks at it a second. */
    private static Activity takePhoto() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.findViewById(R.id.b2b).performClick();
        idleUntil(() -> activity.findViewById(R.id.ay5) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void saveWritesTheFrozenPhotoToTheCameraFolder() throws Exception {
        Activity activity = takePhoto();
        // PermissionHelper drops a request within 800 ms of the last one; its time stamp outlives
        // the test before, whose clock ran the same course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ay5).performClick();
        File folder = new File(AlbumManager.CAMERA_DIR);
        idleUntil(() -> folder.list() != null && folder.list().length > 0);

        assertNull(activity.findViewById(R.id.ay5));
        assertEquals(1, folder.list().length);
        assertNotNull(BitmapFactory.decodeFile(folder.listFiles()[0].getPath()));
    }

    @Test
    public void editHandsTheFrozenPhotoToTheEditor() throws Exception {
        Activity activity = takePhoto();
        activity.findViewById(R.id.a02).performClick();

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(PhotoEditActivity.EntryType.PhotoFrozenEdit, edit.getSerializableExtra("intent_extra_entry_type"));
        assertNotNull(PhotoEditActivity.pendingBitmap);
    }

    @Test
    public void aCaptureIntentWithoutAUriGetsThePhotoBackInline() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity camera = Robolectric.buildActivity(MainActivity.class, capture).setup().get();
        camera.findViewById(R.id.b2b).performClick();
        idleUntil(camera::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertNotNull(shadowOf(camera).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void theLockScreenCameraSurvivesLeavingAndReturningTwice() {
        Intent secure = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class, secure).setup();
        camera.pause().stop().restart().start().resume();
        camera.pause().stop().restart().start().resume();

        assertFalse(camera.get().isFinishing());
    }
}
