package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.colorcam.layout.PuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLayoutTest {

    @Test
    public void templatesSplitTheSquareIntoOneAreaPerPhoto() {
        assertTrue(TemplateLoader.buildTemplates(0).isEmpty());
        for (int count = 2; count <= 6; count++) {
            List<CollageTemplate> templates = TemplateLoader.buildTemplates(count);
            assertFalse(templates.isEmpty());
            for (CollageTemplate template : templates) {
                assertEquals(template.name, count, template.photos.size());
                float area = 0;
                for (ImageSource source : template.photos) {
                    PointF a = source.getPoint(0);
                    PointF c = source.getPoint(2);
                    area += (c.x - a.x) * (c.y - a.y);
                }
                assertEquals(template.name, 1f, area, 1e-4f);
            }
        }
        // One photo also gets split layouts, which it fills several times.
        assertTrue(TemplateLoader.buildTemplates(1).get(1).photos.size() > 1);
    }

    @Test
    public void piecesFillTheirPolygonsAndTapsSelect() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        view.setPuzzleLayout(new PolygonSetImpl(TemplateLoader.buildTemplates(2).get(0).photos));
        view.setTouchEnable(true);
        view.addPiece(solid(Color.RED, 40, 40));
        view.addPiece(solid(Color.BLUE, 40, 40));
        // A third photo has no polygon left.
        view.addPiece(solid(Color.GREEN, 40, 40));
        assertEquals(2, view.pieces.size());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(Color.BLUE, out.getPixel(150, 50));

        final boolean[] selected = new boolean[1];
        view.setOnPieceClickListener(isSelected -> selected[0] = isSelected);
        tap(view, 150, 50);
        assertTrue(selected[0]);
        assertSame(view.pieces.get(1), view.selectedPiece);
        tap(view, 150, 50);
        assertFalse(selected[0]);
        assertNull(view.selectedPiece);
    }

    @Test
    public void onePhotoFillsEveryPolygonOfANewLayout() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        view.setPuzzleLayout(new PolygonSetImpl(TemplateLoader.buildTemplates(1).get(0).photos));
        view.addPiece(solid(Color.RED, 40, 40));
        List<CollageTemplate> templates = TemplateLoader.buildTemplates(1);
        view.switchLayout(1, templates.get(templates.size() - 1).photos);
        assertEquals(4, view.pieces.size());
        view.switchLayout(1, TemplateLoader.buildTemplates(1).get(0).photos);
        assertEquals(1, view.pieces.size());
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
