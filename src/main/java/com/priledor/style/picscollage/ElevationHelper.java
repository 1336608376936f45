/*
 * Sets up how views show elevation: an outline matching the view bounds, a state list animator
 * read from a style attribute, or one built in code that animates elevation according to the
 * view's state.
 */
package com.priledor.style.picscollage;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Helpers for view outlines and elevation state list animators.
 */
public final class ElevationHelper {
    /** Attribute read for the state list animator. */
    private static final int[] stateListAnimatorAttrs = {android.R.attr.stateListAnimator};

    /**
     * Set the outline to the bounds.
     */
    public static void setBoundsOutline(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    /**
     * Reads android:stateListAnimator from attrs and the default style; when it is absent, the
     * view keeps its current animator. The TypedArray is recycled in finally, so a failed inflate
     * doesn't skip the recycle.
     */
    public static void applyStateListAnimator(View view, AttributeSet attrs, int defStyleAttr) {
        final Context context = view.getContext();
        TypedArray typedArray = ThemeAttributes.obtainStyledAttributes(context, attrs, stateListAnimatorAttrs, 0, defStyleAttr);
        try {
            if (typedArray.hasValue(0)) {
                view.setStateListAnimator(
                        AnimatorInflater.loadStateListAnimator(context, typedArray.getResourceId(0, 0)));
            }
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Sets a state list animator that lifts the view to the given elevation.
     */
    public static void applyElevation(View view, float targetElevation) {
        // Both elevation animations use this duration; the default state jumps with duration 0.
        int duration =
                view.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);

        StateListAnimator stateListAnimator = new StateListAnimator();

        // Enabled, liftable, but not lifted
        int[] enabledLiftableNotLiftedState = new int[] {
                android.R.attr.enabled,
                R.attr.state_liftable,
                -R.attr.state_lifted,
        };

        // StateListAnimator uses the first entry whose states match, so this entry must come
        // before the plain enabled one; the minus sign requires state_lifted to be absent.
        stateListAnimator.addState(enabledLiftableNotLiftedState,
                ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(duration));

        // Enabled state
        stateListAnimator.addState(new int[] { android.R.attr.enabled },
                ObjectAnimator.ofFloat(view, "elevation", targetElevation).setDuration(duration));

        // Default state
        stateListAnimator.addState(new int[] {},
                ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0));

        // Result: enabled, liftable and not lifted goes to 0; any other enabled state goes to
        // targetElevation; disabled drops to 0 instantly.
        view.setStateListAnimator(stateListAnimator);
    }
}
