package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The charging screen's settings switch turns the screen on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ChargingScreenSwitchTest {

    @Test
    public void tappingTheCellFlipsTheChargingScreen() {
        ChargingScreenActivity activity = Robolectric.buildActivity(ChargingScreenActivity.class).setup().get();
        boolean before = ChargingScreenHelper.isEnabled();

        activity.findViewById(R.id.charging_screen_cell).performClick();
        assertEquals(!before, ChargingScreenHelper.isEnabled());

        activity.findViewById(R.id.charging_screen_cell).performClick();
        assertEquals(before, ChargingScreenHelper.isEnabled());
    }
}
