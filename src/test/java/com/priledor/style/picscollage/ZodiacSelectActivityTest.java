package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Picking a sign on the zodiac screen and asking for its fortune opens the fortune screen for that sign. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacSelectActivityTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void thePickedSignsFortuneOpens() {
        ActivityController<ZodiacSelectActivity> controller = Robolectric.buildActivity(ZodiacSelectActivity.class).setup();
        ZodiacSelectActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.bfl);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        int leo = Zodiac.ZodiacSign.LEO.index;
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(leo);
        assertNotNull(holder);
        holder.itemView.performClick();

        activity.findViewById(R.id.a5u).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZodiacFortuneActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(leo, started.getIntExtra("zodiac_number", -1));
        // The pick is kept for the daily notification and the next visit.
        assertEquals(leo, ZodiacResources.loadSelectedZodiac());
    }
}
