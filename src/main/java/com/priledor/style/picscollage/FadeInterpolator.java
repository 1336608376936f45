package com.priledor.style.picscollage;

import android.view.animation.Interpolator;

/**
 * A fade-out curve: slow at first, then quicker (quadratic ease-in).
 */
public final class FadeInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
