package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The photo the edit page opens: read from storage at a size the editor can hold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoadTaskTest {

    private static final class Outcome implements BitmapLoadTask.LoadCallback {
        BitmapLoadTask.LoadResult result;
        boolean failed;

        @Override
        public void onLoadSucceeded(BitmapLoadTask.LoadResult result) {
            this.result = result;
        }

        @Override
        public void onLoadFailed() {
            failed = true;
        }
    }

    private static Outcome load(File file) {
        Outcome outcome = new Outcome();
        new BitmapLoadTask(outcome, Uri.fromFile(file)).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void aLargePhotoOnStorageLoadsHalvedUntilItFitsTwiceTheScreen() throws Exception {
        int screen = Math.max(AppContext.getContext().getResources().getDisplayMetrics().widthPixels,
                AppContext.getContext().getResources().getDisplayMetrics().heightPixels);
        Bitmap photo = TestPhotos.scene(screen * 5, 200, 0, 0);
        photo.eraseColor(Color.RED);
        File file = TestPhotos.save(photo, TestPhotos.picturesDir(), "wide.png", 1_700_000_000L);

        Outcome outcome = load(file);

        assertNotNull(outcome.result);
        // 5 screens wide is halved twice, to 1.25 screens.
        assertEquals(photo.getWidth() / 4, outcome.result.bitmap.getWidth());
        assertEquals(Color.RED, outcome.result.bitmap.getPixel(10, 10));
        assertEquals(0, outcome.result.orientation);
    }

    @Test
    public void aMissingFileOrOneThatIsNoPictureFails() throws Exception {
        File dir = TestPhotos.picturesDir();
        Outcome missing = load(new File(dir, "gone.jpg"));
        assertTrue(missing.failed);
        assertNull(missing.result);

        File text = new File(dir, "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a photo".getBytes("UTF-8"));
        }
        assertTrue(load(text).failed);
    }
}
