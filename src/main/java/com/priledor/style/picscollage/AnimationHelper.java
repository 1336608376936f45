package com.priledor.style.picscollage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade animations for the clean screens, and starting them on a view with its visibility kept in
 * step: a view is made visible when its animation starts, and hidden when it ends if asked.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /**
     * A listener with every callback empty, so callers override only what they need.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public static Animation createFadeIn(long duration, long startOffset) {
        return createFade(0f, 1f, duration, startOffset);
    }

    public static Animation createFadeOut(long duration, long startOffset) {
        return createFade(1f, 0f, duration, startOffset);
    }

    private static Animation createFade(float from, float to, long duration, long startOffset) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Starts the animation on the view, which shows at the start; with hideAtEnd it is made
     * invisible once the animation ends.
     */
    public static void startAnimation(final View view, final boolean hideAtEnd, Animation animation) {
        startAnimation(view, animation, new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void startAnimation(View view, Animation animation, Animation.AnimationListener listener) {
        animation.setAnimationListener(listener);
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
