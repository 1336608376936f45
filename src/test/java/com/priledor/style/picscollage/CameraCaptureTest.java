package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The camera page takes a picture on the shutter and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    /** Runs the main looper until the condition holds (the capture runs on a pool thread). */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void captureIntentWritesThePhotoToTheCallersUri() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        activity.findViewById(R.id.b2b).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(BitmapFactory.decodeFile(output.getPath()) != null);
    }

    @Test
    public void shutterFreezesThePhotoAndSaveWritesItToTheCameraFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        activity.findViewById(R.id.b2b).performClick();
        idleUntil(() -> activity.findViewById(R.id.ay5) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the user looks first
        activity.findViewById(R.id.ay5).performClick();
        File folder = new File(AlbumManager.CAMERA_DIR);
        idleUntil(() -> folder.list() != null && folder.list().length > 0);

        assertEquals(null, activity.findViewById(R.id.ay5));
        assertEquals(1, folder.list().length);
        assertTrue(BitmapFactory.decodeFile(folder.listFiles()[0].getPath()) != null);
    }
}
