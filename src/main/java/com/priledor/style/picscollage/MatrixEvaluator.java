/*
 * Interpolates two Matrix values element by element over their nine getValues entries, reusing two
 * arrays and one output Matrix on every call.
 */
package com.priledor.style.picscollage;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * A custom {@link TypeEvaluator} for matrices.
 */
public final class MatrixEvaluator implements TypeEvaluator<Matrix> {
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final Matrix tempMatrix = new Matrix();

    @Override
    public final Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            float diff = endValues[i] - startValues[i];
            // Writes the blend back into endValues in place, e.g. start 1, end 3, fraction 0.25
            // gives 1 + 0.25 * 2 = 1.5.
            endValues[i] = startValues[i] + (fraction * diff);
        }
        tempMatrix.setValues(endValues);
        return tempMatrix;
    }
}
