/*
 * Restarts the view's finger frame animation when the finger's slide across the switch begins,
 * unless the tip view is cancelled.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FingerAnimationStartListener extends AnimatorListenerAdapter {
    final BlueAndOkTipView tipView;

    FingerAnimationStartListener(BlueAndOkTipView blueAndOkTipView) {
        this.tipView = blueAndOkTipView;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (this.tipView.cancelled) {
            return;
        }
        if (this.tipView.fingerAnimation != null) {
            // AnimationDrawable.start does nothing while the animation is already running, so it
            // is stopped first to replay from the first frame.
            if (this.tipView.fingerAnimation.isRunning()) {
                this.tipView.fingerAnimation.stop();
            }
            this.tipView.fingerAnimation.start();
        }
    }
}
