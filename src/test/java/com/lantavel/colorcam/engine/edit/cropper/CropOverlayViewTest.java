package com.lantavel.colorcam.engine.edit.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.priledor.style.picscollage.BitmapDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropOverlayViewTest {

    private static CropOverlayView overlayOver(float left, float top, float right, float bottom) {
        CropOverlayView view = new CropOverlayView(RuntimeEnvironment.getApplication());
        CropImageOptions options = new CropImageOptions();
        options.initialCropWindowPaddingRatio = 0f;
        view.setInitialAttributeValues(options);
        float[] corners = {left, top, right, top, right, bottom, left, bottom};
        System.arraycopy(corners, 0, view.boundsPoints, 0, 8);
        view.viewWidth = 1000;
        view.viewHeight = 1000;
        view.initCropWindow();
        return view;
    }

    @Test
    public void fixedRatioWindowIsTheLargestCentredOne() {
        CropOverlayView view = overlayOver(0, 100, 800, 700);
        assertEquals(new RectF(0, 100, 800, 700), view.getCropWindowRect());
        view.setAspectRatioX(3);
        view.setAspectRatioY(4);
        view.setFixedAspectRatio(true);
        // 600 high at 3:4 is 450 wide, centred in 800.
        assertEquals(new RectF(175, 100, 625, 700), view.getCropWindowRect());
        view.setFixedAspectRatio(false);
        assertEquals(new RectF(0, 100, 800, 700), view.getCropWindowRect());
    }

    @Test
    public void draggingACornerKeepsTheRatioAndTheBounds() {
        CropOverlayView view = overlayOver(0, 0, 800, 800);
        view.setAspectRatioX(1);
        view.setAspectRatioY(1);
        view.setFixedAspectRatio(true);
        drag(view, 800, 800, 400, 300);
        RectF rect = view.getCropWindowRect();
        assertEquals(rect.width(), rect.height(), 0.5f);
        assertEquals(0f, rect.left, 0f);
        // Dragging past the image stops at its edge.
        drag(view, rect.right, rect.bottom, 2000, 2000);
        assertEquals(new RectF(0, 0, 800, 800), view.getCropWindowRect());
    }

    @Test
    public void cropCutsTheWindowOutOfTheBitmapAtTheChosenRatio() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(60, 40, Color.RED);
        float[] window = {40, 20, 90, 20, 90, 60, 40, 60};
        Bitmap free = BitmapDecoder.cropBitmap(bitmap, window, false, 1, 1).bitmap;
        assertEquals(50, free.getWidth());
        assertEquals(40, free.getHeight());
        assertEquals(Color.RED, free.getPixel(20, 20));
        // A 1:1 crop trims the 50-wide window to 40 about its centre.
        Bitmap square = BitmapDecoder.cropBitmap(bitmap, window, true, 1, 1).bitmap;
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertEquals(Color.RED, square.getPixel(15, 20));
        // A window reaching past the bitmap is clipped to it.
        float[] outside = {-30, -30, 200, -30, 200, 200, -30, 200};
        Bitmap all = BitmapDecoder.cropBitmap(bitmap, outside, false, 1, 1).bitmap;
        assertTrue(all.getWidth() == 100 && all.getHeight() == 80);
    }

    private static void drag(CropOverlayView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(move);
        view.onTouchEvent(up);
    }
}
