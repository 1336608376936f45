package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

/**
 * Starts fast and slows to a stop (cubic ease-out).
 */
public final class EaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float t = 1f - input;
        return 1f - t * t * t;
    }
}
