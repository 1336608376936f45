/*
 * A mutable, package-visible record of one keyframe segment's frames, values and tangent.
 */
package com.priledor.style.picscollage;

public final class KeyframeSegment<T> {
    T startValue;
    T endValue;
    float startFrame;
    float endFrame;
    float tangentX;
    float tangentY;
    float tangentWeight;
}
