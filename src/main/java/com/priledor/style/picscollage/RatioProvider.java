package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * The aspect ratios a collage can take. 1:1 is the default.
 */
public final class RatioProvider {

    private RatioProvider() {
    }

    public static PhotoRatio getDefaultRatio() {
        return new PhotoRatio(1, 1, R.drawable.ic_ratio_1_1);
    }

    /** A new list each call, the default first, so each adapter keeps its own selection. */
    public static List<PhotoRatio> getRatios() {
        List<PhotoRatio> ratios = new ArrayList<>();
        ratios.add(getDefaultRatio());
        ratios.add(new PhotoRatio(3, 4, R.drawable.ic_crop_3_4));
        ratios.add(new PhotoRatio(4, 3, R.drawable.ic_crop_4_3));
        ratios.add(new PhotoRatio(9, 16, R.drawable.ic_crop_9_16));
        ratios.add(new PhotoRatio(16, 9, R.drawable.ic_crop_16_9));
        return ratios;
    }
}
