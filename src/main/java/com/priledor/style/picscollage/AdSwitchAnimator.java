package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * How an express ad view swaps its shown ad for the next one: "none" swaps at once, anything else
 * fades the new ad in over the old. The old view leaves the parent when the swap ends, then
 * whatToDo runs.
 */
abstract class AdSwitchAnimator {
    static AdSwitchAnimator forType(String type) {
        if ("none".equalsIgnoreCase(type)) {
            return new AdSwitchAnimator() {
                @Override
                void switchViews(ViewGroup parent, View from, View to, Runnable whatToDo) {
                    if (from != null && from != to) {
                        parent.removeView(from);
                    }
                    whatToDo.run();
                }
            };
        }
        return new AdSwitchAnimator() {
            @Override
            void switchViews(final ViewGroup parent, final View from, View to, final Runnable whatToDo) {
                to.setAlpha(0f);
                to.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (from != null && from != to) {
                            parent.removeView(from);
                        }
                        whatToDo.run();
                    }
                });
            }
        };
    }

    abstract void switchViews(ViewGroup parent, View from, View to, Runnable whatToDo);
}
