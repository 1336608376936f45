package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {

    @Test
    public void bucketsTruncateSecondsAndRejectNegativeSpans() {
        assertEquals("0", DurationFormatter.formatDuration(5000, 4000));
        assertEquals("0~3s", DurationFormatter.formatDuration(0, 3999));
        assertEquals("30s~60s", DurationFormatter.formatDuration(0, 60999));
        assertEquals("3m+", DurationFormatter.formatDuration(0, 181000));
    }
}
