package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditStateHolderTest {

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void undoAndRedoWalkTheEdits() {
        Bitmap original = bitmap();
        EditStateHolder state = new EditStateHolder(RuntimeEnvironment.getApplication(), original);
        assertFalse(state.isModified());
        assertFalse(state.canUndo());
        Bitmap cropped = bitmap();
        Bitmap doodled = bitmap();
        state.updateBitmap(cropped, true);
        state.updateBitmap(doodled, false);
        assertSame(doodled, state.getCurrentBitmap());
        assertSame(cropped, state.getPreviousBitmap());
        assertSame(doodled, state.renderer.getBitmap());

        state.undo();
        state.undo();
        assertSame(original, state.getCurrentBitmap());
        assertFalse(state.isModified());
        assertSame(original, state.renderer.getBitmap());
        state.redo();
        assertSame(cropped, state.getCurrentBitmap());
        assertTrue(state.canRedo());

        // A new edit drops the edits undone before it.
        Bitmap rotated = bitmap();
        state.updateBitmap(rotated, true);
        assertFalse(state.canRedo());
        state.undo();
        assertSame(cropped, state.getCurrentBitmap());
        assertSame(original, state.getOriginalImage());
    }

    @Test
    public void historyKeepsTheOriginalAndTheLatestEdits() {
        Bitmap original = bitmap();
        EditStateHolder state = new EditStateHolder(RuntimeEnvironment.getApplication(), original);
        for (int i = 0; i < EditStateHolder.MAX_HISTORY + 5; i++) {
            state.updateBitmap(bitmap(), false);
        }
        int undos = 0;
        while (state.canUndo()) {
            state.undo();
            undos++;
        }
        assertEquals(EditStateHolder.MAX_HISTORY, undos);
        assertSame(original, state.getCurrentBitmap());
    }

    @Test
    public void aChangeOfSizeForgetsTheFacesFound() {
        EditStateHolder state = new EditStateHolder(RuntimeEnvironment.getApplication(), bitmap());
        state.detector.result = new FilterEngine.DetectResult();
        state.updateBitmap(bitmap(), false);
        assertTrue(state.detector.result != null);
        state.updateBitmap(bitmap(), true);
        assertNull(state.detector.result);
        // A known result is handed back at once.
        FilterEngine.DetectResult known = new FilterEngine.DetectResult();
        state.detector.result = known;
        FilterEngine.DetectResult[] got = new FilterEngine.DetectResult[1];
        state.requestDetectResult(result -> got[0] = result);
        assertSame(known, got[0]);
    }
}
