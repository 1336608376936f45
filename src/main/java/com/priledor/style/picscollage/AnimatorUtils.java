package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * The animators CommonAdapter rows bring themselves in with.
 */
public final class AnimatorUtils {

    /** The row slides in from the left edge of the list to its place. */
    public static void addItemAnimator(List<Animator> animators, View view, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int width = layoutManager != null ? layoutManager.getWidth() : recyclerView.getWidth();
        animators.add(ObjectAnimator.ofFloat(view, "translationX", -width, 0f));
    }

    /** The row fades in, paced by the interpolator. */
    public static void addAnimators(List<Animator> animators, View view, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setInterpolator(interpolator);
        animators.add(animator);
    }
}
