package com.game.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.game.widget.PickerView;
import com.priledor.style.picscollage.SlotItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SlotMachineViewTest {

    /** Spins a reel the way the slot machine does for a won prize and lets it come to rest. */
    private static int spinTo(SlotMachineView reel, int count, int winIndex) {
        int base = 15 % count;
        reel.spinBy(count - base + 15 - winIndex);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        reel.computeScroll();
        reel.computeScroll();
        return reel.getValue();
    }

    @Test
    public void reelComesToRestOnTheWonPrize() {
        SlotMachineView reel = new SlotMachineView(RuntimeEnvironment.getApplication());
        List<SlotItem> prizes = Arrays.asList(new SlotItem("coin", 5, 40), new SlotItem("coin", 10, 30),
                new SlotItem("coin", 30, 10), new SlotItem("coin", 50, 10), new SlotItem("coin", 100, 5));
        reel.setPickedDatas(prizes);
        reel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        reel.layout(0, 0, 200, 300);
        final List<Integer> states = new ArrayList<>();
        reel.setOnScrollListener(new PickerView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollState) {
                states.add(scrollState);
            }
        });

        for (int winIndex = prizes.size() - 1; winIndex >= 0; winIndex--) {
            assertEquals(winIndex, spinTo(reel, prizes.size(), winIndex));
        }
        // Each spin reports scrolling, then rest, which starts the payout animation.
        assertEquals(Arrays.asList(1, 0, 1, 0, 1, 0, 1, 0, 1, 0), states);
    }
}
