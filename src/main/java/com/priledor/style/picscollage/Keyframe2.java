/*
 * Describes one animation keyframe: a start and end value of type T over a span of frames, with an
 * optional interpolator and tangents. getStartProgress and getEndProgress turn frame numbers into
 * fractions of the composition's duration and compute each fraction only once. containsFrame tests
 * a progress fraction against that span. A keyframe built without a composition covers the whole 0
 * to 1 range with one value.
 */
package com.priledor.style.picscollage;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe2<T> {
    public final T startValue;
    public final T endValue;
    public final float startFrame;
    public final Interpolator interpolator;
    public Float endFrame;
    public PointF startTangent = null;
    public PointF endTangent = null;
    private final LottieComposition composition;
    /**
     * Float.MIN_VALUE means the value has not been computed yet. A real result equal to that value
     * would simply be recomputed on each call.
     */
    private float cachedStartProgress = Float.MIN_VALUE;
    private float cachedEndProgress = Float.MIN_VALUE;

    public Keyframe2(LottieComposition composition, T startValue, T endValue, Interpolator interpolator,
                     float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * With no composition, the progress methods return 0 and 1. The keyframe therefore covers the
     * whole animation with a single unchanging value.
     */
    public Keyframe2(T value) {
        composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    public final float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (cachedStartProgress == Float.MIN_VALUE) {
            // For example, a composition start of 0, a duration of 100 frames and startFrame 25
            // give 0.25.
            cachedStartProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return cachedStartProgress;
    }

    public final float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (cachedEndProgress == Float.MIN_VALUE) {
            // A null endFrame means the keyframe runs to the end of the animation.
            if (endFrame == null) {
                cachedEndProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                // Continuing the example, an endFrame of 75 gives (75 - 25) / 100 = 0.5, so the
                // end progress is 0.25 + 0.5 = 0.75.
                float endValueFloat = (endFrame - startFrame) / composition.getDurationFrames();
                cachedEndProgress = startProgress + endValueFloat;
            }
        }
        return cachedEndProgress;
    }

    /**
     * Whether this keyframe has no interpolator.
     */
    public final boolean isStatic() {
        return interpolator == null;
    }

    public final boolean containsFrame(float frame) {
        // The argument is compared with progress fractions, not frame numbers. The start is
        // inclusive and the end is exclusive, so with progress 0.25 to 0.75, an input of 0.75
        // belongs to the next keyframe.
        return frame >= getStartProgress() && frame < getEndProgress();
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
