package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SampleSizeCalculatorTest {

    @Test
    public void fittingShrinksUntilBothSidesFitCroppingUntilOneWould() {
        ImageSize photo = new ImageSize(4000, 3000);
        ImageSize screen = new ImageSize(1000, 1000);
        assertEquals(4, SampleSizeCalculator.computeSampleSize(photo, screen, ExifDefaults.FIT_INSIDE, true));
        assertEquals(2, SampleSizeCalculator.computeSampleSize(photo, screen, ExifDefaults.CROP, true));
        assertEquals(4, SampleSizeCalculator.computeSampleSize(photo, screen, ExifDefaults.FIT_INSIDE, false));
        assertEquals(3, SampleSizeCalculator.computeSampleSize(photo, screen, ExifDefaults.CROP, false));
        // A turned size swaps its sides.
        assertEquals(3000, new ImageSize(4000, 3000, 90).width);
    }

    @Test
    public void scaleBringsLargeImagesDownButLeavesSmallOnesUnlessStretched() {
        ImageSize target = new ImageSize(100, 100);
        assertEquals(0.5f, SampleSizeCalculator.computeScale(new ImageSize(200, 100), target, ExifDefaults.FIT_INSIDE, false), 0.001f);
        assertEquals(1f, SampleSizeCalculator.computeScale(new ImageSize(200, 100), target, ExifDefaults.CROP, false), 0.001f);
        assertEquals(1f, SampleSizeCalculator.computeScale(new ImageSize(50, 25), target, ExifDefaults.FIT_INSIDE, false), 0.001f);
        assertEquals(2f, SampleSizeCalculator.computeScale(new ImageSize(50, 25), target, ExifDefaults.FIT_INSIDE, true), 0.001f);
    }
}
