package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.colorcam.widget.ReshaperContainerView;
import com.lantavel.colorcam.widget.beauty.painting.FingerPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The finger crop screen as the album opens it: paint over a part of the photo, then go on to place it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerCropJobTest {

    @Test
    public void thePaintedPartIsCutOutAndPlacedOnTheBackground() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = TestPhotos.save(TestPhotos.scene(300, 300, 0, 0), TestPhotos.picturesDir(), "cut.jpg", 1_700_000_000L);
        AlbumManager.MediaItem entry = new AlbumManager.MediaItem();
        entry.path = file.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("intent_extra_photo_entry", entry);
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FingerPaintView paint = crop.findViewById(R.id.a2o);
        paint.draw(new Canvas(Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 10 * i, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
        crop.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, crop.findViewById(R.id.a65).getVisibility());
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.aoj).getVisibility());
        ReshaperContainerView shapes = crop.findViewById(R.id.awb);
        assertEquals(1, shapes.items.size());
    }
}
