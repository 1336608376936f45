package com.tormerio.feature.applock.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TableRow;

import com.priledor.style.picscollage.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The PIN keypad feeds the four-dot indicator, wired as the lock screens wire them. */
@RunWith(RobolectricTestRunner.class)
public class PinEntryTest {
    private PINKeyboardView keyboard;
    private PINIndicatorView indicator;
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        keyboard = new PINKeyboardView(context);
        indicator = new PINIndicatorView(context);
        keyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyboardClick(int key) {
                if (key >= 0) {
                    indicator.addDigit(key);
                } else {
                    indicator.removeDigit();
                }
            }
        });
        indicator.setOnPINFinishedListener(finished::add);
    }

    private void tap(int row, int column) {
        ((TableRow) keyboard.getChildAt(row)).getChildAt(column).performClick();
    }

    @Test
    public void fourDigitsFinishThePinAndDeleteTakesBackTheLastOne() {
        tap(0, 0); // 1
        tap(2, 2); // 9
        tap(3, 2); // delete
        tap(3, 1); // 0
        tap(1, 1); // 5
        assertEquals(List.of(), finished);
        tap(0, 2); // 3
        tap(1, 0); // a fifth digit is ignored
        assertEquals(List.of("1053"), finished);
    }

    @Test
    public void aKeypadThatIsNotTouchableSendsNothing() {
        keyboard.setTouchable(false);
        for (int i = 0; i < 4; i++) {
            tap(0, 0);
        }
        assertEquals(List.of(), finished);
        tap(3, 0); // the blank cell is no key
        keyboard.setTouchable(true);
        tap(0, 0);
        tap(0, 0);
        tap(0, 0);
        tap(0, 0);
        assertEquals(List.of("1111"), finished);
    }
}
