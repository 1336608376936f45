package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A screenshot just taken, seen by the app's background service, opens its share/edit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureDisplayTest {

    @Test
    public void newScreenshotOpensTheDialogWhoseEditOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        ScreenCaptureSettings.setScreenCaptureEnabled(true);
        Robolectric.buildService(AppService.class).create();

        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        File shot = TestMediaStore.add(shots, "Screenshot_1.png", 0, System.currentTimeMillis());
        TestMediaStore.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureDisplayActivity.class.getName(), opened.getComponent().getClassName());

        ScreenCaptureDisplayActivity dialog = Robolectric.buildActivity(ScreenCaptureDisplayActivity.class, opened).setup().get();
        dialog.findViewById(R.id.ayu).performClick();
        Intent editor = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(shot), editor.getData());
        assertTrue(dialog.isFinishing());
    }
}
