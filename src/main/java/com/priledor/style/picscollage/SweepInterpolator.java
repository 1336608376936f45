package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Pace of the closing full-turn sweep of the scan views: slow at both ends, on the same curve as
 * their scan rounds.
 */
public class SweepInterpolator implements Interpolator {
    private final Interpolator curve = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
