package com.priledor.style.picscollage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageLoader3Test {

    @Test
    public void photoFileLoadsIntoTheCallbackThroughTheAppsGlideModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Drawable[] loaded = new Drawable[1];
        ImageLoader3.with(app).load(photo.getPath())
                .apply(new ImageOptions().centerCrop().skipMemoryCache(true))
                .into(new ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Object resource) {
                        loaded[0] = (Drawable) resource;
                    }
                });
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
    }
}
