package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel that grows out of the anchor's centre with a circular reveal plus scale and fade, and
 * shrinks back into it on dismiss.
 */
public final class RevealFloatingPanel extends FloatingPanel {

    private Interpolator interpolator;
    private Animator showAnimator;
    private Animator hideAnimator;
    private ValueAnimator showScale;
    private ValueAnimator hideScale;
    Runnable pendingAction;
    private int revealX;
    private int revealY;
    private int anchorX;
    private int anchorY;
    private boolean animating;
    boolean interactive;

    public RevealFloatingPanel(Context context, ViewGroup parent) {
        super(context, parent);
        interactive = true;
        interpolator = PathInterpolatorCompat.create(0.38f, 0.11f, 0.23f, 1.01f);
    }

    @Override
    public final void setContent(View content) {
        // Both animators are rebuilt for each new content, because their listeners write to
        // this.content.
        super.setContent(content);

        showScale = ValueAnimator.ofFloat(0, 1);
        showScale.setDuration(280);
        showScale.setInterpolator(interpolator);
        showScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                // Scale rises from 0.2 to 1.0 while alpha rises from 0 to 1. At fraction 0.5,
                // scale is 0.6.
                float scale = factor * 0.8f + 0.2f;
                float alpha = factor;
                RevealFloatingPanel.this.content.setScaleX(scale);
                RevealFloatingPanel.this.content.setScaleY(scale);
                RevealFloatingPanel.this.content.setAlpha(alpha);
            }
        });

        hideScale = ValueAnimator.ofFloat(0, 1);
        hideScale.setDuration(180);
        hideScale.setInterpolator(Animations.accelerateQuadInterpolator);
        hideScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                // Mirror of the show curve: scale falls from 1.0 to 0.2 and alpha to 0. At
                // fraction 0.5, scale is 0.6 and alpha 0.5.
                float scale = 1.0f - factor * 0.8f;
                float alpha = 1 - factor;
                RevealFloatingPanel.this.content.setScaleX(scale);
                RevealFloatingPanel.this.content.setScaleY(scale);
                RevealFloatingPanel.this.content.setAlpha(alpha);
            }
        });
    }

    @Override
    public final void showAt(View anchor, int offsetX, int offsetY) {
        // The anchor must be stored before super.showAt, because show(), reached through
        // setPosition, reads it.
        super.anchor = anchor;
        super.showAt(anchor, offsetX, offsetY);
    }

    @Override
    protected final void setPosition(int x, int y) {
        // Remembers the content's top-left so show can express the anchor centre relative to the
        // content.
        anchorX = x;
        anchorY = y;
        super.setPosition(x, y);
    }

    @Override
    protected final void show() {
        // animating doubles as a shown flag. A second show while shown is ignored, and dismiss
        // does nothing until show has run.
        if (animating) {
            return;
        }
        animating = true;
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        super.show();

        List<Animator> animators = new ArrayList<>();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int anchorCenterY = location[1] + anchor.getHeight() / 2;

        // Reveal centre in content-local coordinates: anchor centre x 500, content left 300, gives
        // revealX 200.
        revealX = anchorCenterX - anchorX;
        revealY = anchorCenterY - anchorY;

        // Circular reveal needs API 21; older devices get only the scale and fade.
        if (ScreenUtils3.isLollipopOrLater) {
            // The radius reaches the farthest corner of content. With revealX 200 and width 600,
            // maxX is 400; with maxY 300, the radius is 500.
            float maxX = Math.max(Math.abs(revealX), Math.abs(revealX - content.getWidth()));
            float maxY = Math.max(Math.abs(revealY), Math.abs(revealY - content.getHeight()));
            float fromR = 0;
            float toR = (float) Math.sqrt(maxX * maxX + maxY * maxY);
            Animator revealAnim = ViewAnimationUtils.createCircularReveal(
                    content, revealX, revealY, fromR, toR);
            revealAnim.setDuration(280);
            revealAnim.setInterpolator(interpolator);
            animators.add(revealAnim);
        }

        // Pivot sits at the reveal centre so the scaling also appears to grow from the anchor.
        content.setPivotX(revealX);
        content.setPivotY(revealY);
        animators.add(showScale);

        AnimatorSet showAnimator = new AnimatorSet();
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Touch is blocked while the animation runs and restored when it ends.
                interactive = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                interactive = true;
            }
        });
        showAnimator.playTogether(animators);
        this.showAnimator = showAnimator;
        this.showAnimator.start();
    }

    @Override
    protected final boolean isTouchEnabled() {
        return interactive;
    }

    @Override
    public final void dismiss() {
        if (!animating) {
            return;
        }
        animating = false;
        // If the frame was never attached, it is removed at once with no animation.
        if (frame.getParent() == null) {
            super.dismiss();
            return;
        }
        // Any action set before this call is dropped. Only one set after it runs, once the hide
        // animation ends.
        pendingAction = null;
        if (showAnimator != null) {
            showAnimator.cancel();
        }

        List<Animator> animators = new ArrayList<>();

        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int[] contentLocation = new int[2];
        content.getLocationInWindow(contentLocation);

        int anchorCenterX = anchorLocation[0] + anchor.getWidth() / 2;
        int anchorCenterY = anchorLocation[1] + anchor.getHeight() / 2;

        // Uses the content's current window location, so the shrink centre matches where the
        // content is drawn now.
        revealX = anchorCenterX - contentLocation[0];
        revealY = anchorCenterY - contentLocation[1];

        if (ScreenUtils3.isLollipopOrLater) {
            float maxX = Math.max(Math.abs(revealX), Math.abs(revealX - content.getWidth()));
            float maxY = Math.max(Math.abs(revealY), Math.abs(revealY - content.getHeight()));
            // Starts at the farthest-corner radius and shrinks to zero, the reverse of show.
            float fromR = (float) Math.sqrt(maxX * maxX + maxY * maxY);
            float toR = 0;
            Animator hideAnim = ViewAnimationUtils.createCircularReveal(
                    content, revealX, revealY, fromR, toR);
            hideAnim.setDuration(180);
            hideAnim.setInterpolator(Animations.accelerateQuadInterpolator);
            animators.add(hideAnim);
        }

        content.setPivotX(revealX);
        content.setPivotY(revealY);
        animators.add(hideScale);

        AnimatorSet hideAnimator = new AnimatorSet();
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                interactive = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                interactive = true;
                // Scale and alpha are restored so the next show starts from a normal view. Unless
                // shown again meanwhile, the anchor is cleared, so a fresh showAt is needed.
                content.setScaleX(1);
                content.setScaleY(1);
                content.setAlpha(1);
                if (!animating) {
                    anchor = null;
                    // The frame is removed only after the animation, so the content stays
                    // visible while it shrinks.
                    RevealFloatingPanel.super.dismiss();
                }

                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        });
        hideAnimator.playTogether(animators);
        this.hideAnimator = hideAnimator;
        this.hideAnimator.start();
    }

}
