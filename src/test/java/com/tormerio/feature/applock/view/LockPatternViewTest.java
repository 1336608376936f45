package com.tormerio.feature.applock.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.style.picscollage.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A gesture drawn over the nine dots becomes the pattern password: one char a cell, row * 3 + column. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aSwipeThroughTheDotsReportsTheCellsInOrder() {
        AppContext.context = RuntimeEnvironment.getApplication();
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        List<String> patterns = new ArrayList<>();
        view.setGestureFinishListener((length, pattern) -> {
            StringBuilder cells = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                cells.append((int) c);
            }
            patterns.add(length + ":" + cells);
        });

        // Down on the top-left dot, down the left column, then across the bottom row.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 150));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 250));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 250));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 250));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 250, 250));

        assertEquals(List.of("5:03678"), patterns);
    }
}
