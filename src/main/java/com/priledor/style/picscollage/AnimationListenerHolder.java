/*
 * Holds a package-private callback interface for Animator pause and resume events.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;

final class AnimationListenerHolder {

    interface AnimationPauseResumeListener {

        void onAnimationPause(Animator animation);

        void onAnimationResume(Animator animation);
    }

}
