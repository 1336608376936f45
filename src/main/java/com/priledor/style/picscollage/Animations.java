/*
 * Collects shared animation helpers: a preset of interpolators, two fixed fade durations, the
 * platform's short animation time, and factories that start or build animators. Values that need
 * resources are read once, when the class is first loaded, through AppContext, so the application
 * context must be ready before any member here is touched. Animators made by createIntAnimator are
 * tracked while they run through a listener that adds them to a weak map when they start and
 * removes them when they end or are cancelled; the fade helpers start their animators without that
 * tracking.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.WeakHashMap;

public final class Animations {
    /**
     * Only the keys matter, and each value is null. Weak keys let an animator that never reports
     * end or cancel still be garbage-collected.
     */
    private static WeakHashMap<Animator, Object> sRunningAnimators = new WeakHashMap<>();

    /**
     * One listener instance is shared by every tracked animator, so the map holds animators from
     * any caller.
     */
    private static Animator.AnimatorListener sAnimatorTracker = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            sRunningAnimators.put(animation, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            sRunningAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            sRunningAnimators.remove(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    public final static TimeInterpolator linearInterpolator = new LinearInterpolator();
    public final static TimeInterpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * Read once at class load from the platform setting, in milliseconds.
     */
    private static long sShortAnimTime = AppContext.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

    public static long getShortAnimTime() {
        return sShortAnimTime;
    }

    /**
     * Values are left to the caller. They need at least one entry before start, and duration and
     * interpolator keep ValueAnimator defaults unless set.
     */
    public static ValueAnimator createIntAnimator(int... values) {
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(values);
        animator.addListener(sAnimatorTracker);
        return animator;
    }

    public static void fadeIn(View view) {
        // Alpha always restarts at 0, so a view that is already visible jumps to transparent
        // before fading in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f});
        animator.setDuration(FADE_IN_DURATION);
        animator.start();
    }

    public static void fadeOut(View view) {
        // Alpha always restarts at 1, and the view keeps alpha 0 afterwards but stays laid out and
        // touchable.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f});
        animator.setDuration(FADE_OUT_DURATION);
        animator.start();
    }

    public final static TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Fade durations are in milliseconds; the fade in runs longer than the fade out.
     */
    static final int FADE_IN_DURATION = 980;

    /**
     * Loaded from the app's animation resources at class init, like the decelerate interpolators
     * below.
     */
    public final static TimeInterpolator accelerateQuadInterpolator = AnimationUtils.loadInterpolator(AppContext.getContext(), AppResources.AnimRes.accelerate_quad);

    static final int FADE_OUT_DURATION = 875;

    public final static TimeInterpolator decelerateQuintInterpolator = AnimationUtils.loadInterpolator(AppContext.getContext(), AppResources.AnimRes.decelerate_quint);
    public final static TimeInterpolator decelerateQuartInterpolator = AnimationUtils.loadInterpolator(AppContext.getContext(), AppResources.AnimRes.decelerate_quart);

    public final static TimeInterpolator decelerateQuadInterpolator = AnimationUtils.loadInterpolator(AppContext.getContext(), AppResources.AnimRes.decelerate_quad);
}
