package com.lantavel.colorcam.widget.beauty.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.priledor.style.picscollage.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerPaintViewTest {

    @Before
    public void setUp() {
        // The app's Application sets this when it starts.
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void cutOutIsThePaintedAreaOfTheFullPhoto() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.setPixel(5, 5, Color.BLUE);
        // The mask is at half size; strokes clear it where they paint.
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        assertNull(FingerPaintView.cut(photo, mask));
        mask.setPixel(1, 1, Color.TRANSPARENT);
        mask.setPixel(2, 2, Color.TRANSPARENT);

        FingerPaintView.CropResult result = FingerPaintView.cut(photo, mask);
        assertEquals(new RectF(2, 2, 6, 6), result.bounds);
        assertEquals(4, result.bitmap.getWidth());
        assertEquals(Color.RED, result.bitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, result.bitmap.getPixel(3, 3));
        // Inside the box but not painted: transparent.
        assertEquals(Color.TRANSPARENT, result.bitmap.getPixel(3, 0));
    }
}
