/*
 * An animator TypeEvaluator that interpolates Long values linearly and truncates the result toward
 * zero: start 100, end 200 and fraction 0.25 give 125.
 */
package com.priledor.style.picscollage;

import android.animation.TypeEvaluator;

public final class LongEvaluator implements TypeEvaluator {
    @Override
    public final Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        final long start = (Long) startValue;
        return (long) (start + ((Long) endValue - start) * fraction);
    }
}
