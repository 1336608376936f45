package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

/**
 * The "ease" timing curve, the cubic Bezier (0.25, 0.1) (0.25, 1): a quick start that slows into
 * the end.
 */
public final class EaseInterpolator implements Interpolator {
    private final Interpolator curve = android.support.v4.view.animation.PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
