/*
 * Holds one optional value of type T and one reusable keyframe segment record; setKeyframe
 * overwrites that record's fields and then returns the held value.
 */
package com.priledor.style.picscollage;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public final class AnimatableValue<T> {
    private final KeyframeSegment<T> keyframeState = new KeyframeSegment<T>();
    public BaseKeyframeAnimation<?, ?> animation;
    protected T value = null;

    public AnimatableValue() {
    }

    public AnimatableValue(T value) {
        this.value = value;
    }

    /**
     * Every call writes into the same KeyframeSegment, so the previous call's frames, values and
     * tangent are lost. The returned value stays null unless the one-argument constructor supplied
     * it.
     */
    public final T setKeyframe(float startFrame, float endFrame, T startValue, T endValue, float tangentX, float tangentY, float tangentWeight) {
        KeyframeSegment<T> state = keyframeState;
        state.startFrame = startFrame;
        state.endFrame = endFrame;
        state.startValue = startValue;
        state.endValue = endValue;
        state.tangentX = tangentX;
        state.tangentY = tangentY;
        state.tangentWeight = tangentWeight;
        return value;
    }
}
