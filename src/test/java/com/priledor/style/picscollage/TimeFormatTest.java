package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The charging report's overcharge time is filled into its string and, with no whole days, loses
 * the day figure together with the day's unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class TimeFormatTest {

    @Test
    public void overchargeTimeShowsDaysOnlyWhenThereAreAny() {
        assertEquals("1d 1h 1min", TimeFormat.formatElapsed(90_061_000L));
        assertEquals("2h 5min", TimeFormat.formatElapsed(125 * 60_000L));
        assertEquals("0h 0min", TimeFormat.formatElapsed(59_000L));
    }
}
