package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The blurry-photo rule: the variance of the Laplacian (the clarity) under 100. */
@RunWith(RobolectricTestRunner.class)
public class BlurryPhotoRuleTest {

    @Test
    public void aSharpPhotoIsKeptAndAnOutOfFocusOneIsFlagged() throws Exception {
        AppContext.context = org.robolectric.RuntimeEnvironment.getApplication();
        File dir = TestPhotos.cameraDir();
        // Landscape photos, wider than tall, so the rows must be read with the right width.
        ImageInfo sharp = measured(TestPhotos.save(TestPhotos.checkerboard(300, 200, 4), dir, "sharp.png", 1000));
        ImageInfo soft = measured(TestPhotos.save(TestPhotos.blur(300, 200), dir, "soft.png", 1000));

        assertTrue("clarity " + sharp.clarity, sharp.clarity >= 100);
        assertFalse(PhotoFilter.isEligible(sharp));
        assertTrue("clarity " + soft.clarity, soft.clarity < 100);
        assertTrue(PhotoFilter.isEligible(soft));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSoftPhotoIsFlaggedWhetherTakenLandscapeOrPortrait() throws Exception {
        AppContext.context = org.robolectric.RuntimeEnvironment.getApplication();
        File dir = TestPhotos.cameraDir();
        // The same soft shot (gentle waves, no sharp edge) held either way.
        ImageInfo landscape = measured(TestPhotos.save(softWaves(300, 200, true), dir, "soft_landscape.png", 1000));
        ImageInfo portrait = measured(TestPhotos.save(softWaves(200, 300, false), dir, "soft_portrait.png", 1000));

        assertTrue("clarity " + portrait.clarity, PhotoFilter.isEligible(portrait));
        assertTrue("clarity " + landscape.clarity, PhotoFilter.isEligible(landscape));
    }

    private static Bitmap softWaves(int width, int height, boolean alongX) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = 128 + (int) Math.round(60 * Math.sin(2 * Math.PI * (alongX ? x : y) / 20));
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return bitmap;
    }

    @Test
    public void aPhotoNotYetMeasuredIsNotBlurry() {
        ImageInfo info = new ImageInfo(10, 1, "/x.jpg");
        assertFalse(PhotoFilter.isEligible(info));
        info.clarity = 99;
        assertTrue(PhotoFilter.isEligible(info));
        info.clarity = 100;
        assertFalse(PhotoFilter.isEligible(info));
    }

    private static ImageInfo measured(File file) {
        ImageInfo info = new ImageInfo(file);
        new ImageClarityTask(new Handler(Looper.getMainLooper()), null).executeOnExecutor(Runnable::run, new ImageInfo[]{info});
        return info;
    }
}
