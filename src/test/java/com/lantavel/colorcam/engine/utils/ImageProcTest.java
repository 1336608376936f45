package com.lantavel.colorcam.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcTest {

    @Test
    public void inpaintHidesASpotInItsSurroundings() {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 160));
        for (int y = 28; y <= 32; y++) {
            for (int x = 28; x <= 32; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        bitmap.setPixel(5, 5, Color.BLACK);
        ImageProc.inpaint(bitmap, bitmap, new PointF(30, 30), 6);
        int healed = bitmap.getPixel(30, 30);
        assertTrue(Math.abs(Color.red(healed) - 200) <= 2);
        assertTrue(Math.abs(Color.blue(healed) - 160) <= 2);
        // Pixels outside the circle are left alone.
        assertEquals(Color.BLACK, bitmap.getPixel(5, 5));
    }
}
