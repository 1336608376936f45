package com.priledor.style.picscollage;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Turns a ring image round its centre without end, one turn per the given seconds, until end()
 * lets the current turn finish (the listener's onAnimationEnd then runs) or cancel() stops it.
 */
public final class RingAnimation extends RotateAnimation {

    public RingAnimation(float secondsPerTurn) {
        super(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setDuration((long) (secondsPerTurn * 1000));
        setInterpolator(new LinearInterpolator());
        setRepeatCount(Animation.INFINITE);
        setRepeatMode(Animation.RESTART);
    }

    /**
     * The turn under way is the last one.
     */
    public final void end() {
        setRepeatCount(0);
    }
}
