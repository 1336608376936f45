/*
 * Keeps a list of int-array and ValueAnimator pairs and forgets runningAnimator once that animator
 * ends. track wraps the pair, hooks the shared end listener onto the animator and appends the
 * pair; the only assignment to runningAnimator here is clearing it.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class AnimatorTracker {

    static final class AnimatorEntry {
        final int[] values;
        final ValueAnimator animator;

        AnimatorEntry(int[] values, ValueAnimator anim) {
            this.values = values;
            this.animator = anim;
        }
    }

    final ArrayList<AnimatorEntry> entries = new ArrayList<>();
    AnimatorEntry pending = null;
    ValueAnimator runningAnimator = null;
    /**
     * A single listener instance is shared by every tracked animator, and the identity check means
     * an older animator ending never clears a different, newer runningAnimator.
     */
    private final Animator.AnimatorListener animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            if (runningAnimator == animation) {
                runningAnimator = null;
            }
        }
    };

    /**
     * Duplicates are allowed: tracking the same animator twice adds a second entry and attaches
     * the listener again.
     */
    public final void track(int[] values, ValueAnimator animator) {
        AnimatorEntry entry = new AnimatorEntry(values, animator);
        animator.addListener(animatorEndListener);
        entries.add(entry);
    }
}
