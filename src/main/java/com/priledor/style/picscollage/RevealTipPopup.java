/*
 * Adds reveal animations to TipPopup. The content grows out of the anchor's center with a scale
 * and fade, plus a circular reveal on Lollipop and later, and dismiss shrinks it back into the
 * same point before the container is removed. setContentView must run before showing, because it
 * builds the scale animators that show and dismiss reuse. showAsDropDown records the anchor used
 * for the pivot, showAt saves the placed position, and the interactive flag blocks touches through
 * canDispatchTouch while either animation runs.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public final class RevealTipPopup extends TipPopup {

    /**
     * Anchor center relative to the content's top-left corner, used both as the reveal center and
     * as the scale pivot.
     */
    private int pivotX;
    private int pivotY;
    /**
     * Content offsets from the last showAt; these match the RootLayout offsets.
     */
    private int posX;
    private int posY;

    private ValueAnimator showScaleAnimator;
    private Animator showAnimator;
    private ValueAnimator hideScaleAnimator;
    private Animator hideAnimator;
    /**
     * Guards show and dismiss against repeated calls; it is set before the animations start, not
     * when they end.
     */
    private boolean isShowing;

    /**
     * Runs once after the hide animation has removed the container. dismiss clears it when it
     * starts, so only an action set after that call runs.
     */
    Runnable pendingDismissAction;
    boolean interactive = true;

    private Interpolator interpolator = PathInterpolatorCompat.create(0.38f, 0.11f, 0.23f, 1.01f);

    public RevealTipPopup(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    public final void setContentView(View contentView) {
        super.setContentView(contentView);

        showScaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        showScaleAnimator.setDuration(280L);
        showScaleAnimator.setInterpolator(interpolator);
        showScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scale goes from 0.2 to 1 while alpha goes from 0 to 1, both driven by the
                // interpolated fraction; at a fraction of 0.5 the content is at scale 0.6 and half
                // opaque.
                float scale = 0.2f + 0.8f * animation.getAnimatedFraction();
                float alpha = animation.getAnimatedFraction();
                RevealTipPopup.this.contentView.setScaleX(scale);
                RevealTipPopup.this.contentView.setScaleY(scale);
                RevealTipPopup.this.contentView.setAlpha(alpha);
            }
        });

        hideScaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        hideScaleAnimator.setDuration(180L);
        hideScaleAnimator.setInterpolator(Animations.accelerateQuadInterpolator);
        hideScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The reverse of the show update: over 180ms the scale falls from 1 to 0.2 and the
                // alpha to 0.
                float scale = 1 - 0.8f * animation.getAnimatedFraction();
                float alpha = 1f - animation.getAnimatedFraction();
                RevealTipPopup.this.contentView.setScaleX(scale);
                RevealTipPopup.this.contentView.setScaleY(scale);
                RevealTipPopup.this.contentView.setAlpha(alpha);
            }
        });
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        // Stored before super places the content, because show, which showAt reaches, reads the
        // anchor position.
        anchorView = anchor;
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    protected final void showAt(int x, int y) {
        posX = x;
        posY = y;
        super.showAt(x, y);
    }

    @Override
    protected final void show() {
        // A second show while the popup is visible is ignored, so the animators are not restarted.
        if (isShowing) {
            return;
        }
        if (hideAnimator != null && hideAnimator.isStarted()) {
            // Finishes a running hide at once; the anchor stored for this show is kept.
            View anchor = anchorView;
            // end() runs the hide set's end listener at once, which removes the container and sets
            // anchorView to null, so the anchor is saved before the call and restored after it.
            hideAnimator.end();
            anchorView = anchor;
        }
        isShowing = true;
        super.show();

        List<Animator> animators = new ArrayList<>();

        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        int anchorCenterX = anchorLocation[0] + anchorView.getWidth() / 2;
        int anchorCenterY = anchorLocation[1] + anchorView.getHeight() / 2;

        // Anchor center in window coordinates minus the content position given to showAt.
        pivotX = anchorCenterX - posX;
        pivotY = anchorCenterY - posY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius reaches the content corner farthest from the pivot, so the reveal ends
            // with the whole view uncovered. For content 200 by 100 with pivot (50, 20), x is 150
            // and y is 80, giving the square root of 22500 plus 6400, which is 170.
            float x = Math.max(Math.abs(pivotX), Math.abs(pivotX - contentView.getWidth()));
            float y = Math.max(Math.abs(pivotY), Math.abs(pivotY - contentView.getHeight()));
            float radius = (float) Math.sqrt(x * x + y * y);
            Animator circularRevealAnimation = ViewAnimationUtils.createCircularReveal(contentView, pivotX, pivotY, 0f, radius);
            circularRevealAnimation.setDuration(280L);
            circularRevealAnimation.setInterpolator(interpolator);
            animators.add(circularRevealAnimation);
        }

        contentView.setPivotX(pivotX);
        contentView.setPivotY(pivotY);

        animators.add(showScaleAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The container swallows touches while the reveal runs and accepts them again when
                // it ends or is canceled.
                interactive = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                interactive = true;
            }
        });
        animatorSet.playTogether(animators);
        showAnimator = animatorSet;
        showAnimator.start();
    }

    @Override
    protected final boolean canDispatchTouch() {
        return interactive;
    }

    @Override
    public final void dismiss() {
        if (isShowing) {
            isShowing = false;
            // When the container is not attached, the base dismiss runs directly without
            // animating.
            if (container.getParent() == null) {
                super.dismiss();
            } else {
                pendingDismissAction = null;
                if (showAnimator != null) {
                    // Canceling a running show fires its end listener, which sets interactive back
                    // to true before the hide set starts.
                    showAnimator.cancel();
                }

                List<Animator> animators = new ArrayList<>();

                int[] anchorLocation = new int[2];
                anchorView.getLocationInWindow(anchorLocation);

                int[] pos = new int[2];
                contentView.getLocationInWindow(pos);

                int anchorCenterX = anchorLocation[0] + anchorView.getWidth() / 2;
                int anchorCenterY = anchorLocation[1] + anchorView.getHeight() / 2;

                // Unlike show, the pivot uses the content's actual window location, so it matches
                // where the content was laid out.
                pivotX = anchorCenterX - pos[0];
                pivotY = anchorCenterY - pos[1];

                if (ScreenUtils3.isLollipopOrLater) {
                    float x = Math.max(Math.abs(pivotX), Math.abs(pivotX - contentView.getWidth()));
                    float y = Math.max(Math.abs(pivotY), Math.abs(pivotY - contentView.getHeight()));
                    float radius = (float) Math.sqrt(x * x + y * y);
                    // Same radius rule as in show, but running from full size down to 0 in 180ms.
                    Animator circularRevealAnimation = ViewAnimationUtils.createCircularReveal(contentView, pivotX, pivotY, radius, 0f);
                    circularRevealAnimation.setDuration(180L);
                    circularRevealAnimation.setInterpolator(Animations.accelerateQuadInterpolator);
                    animators.add(circularRevealAnimation);
                }

                contentView.setPivotX(pivotX);
                contentView.setPivotY(pivotY);

                animators.add(hideScaleAnimator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        interactive = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactive = true;
                        // Resets the values that the hide animator left at 0.2 scale and 0 alpha,
                        // so the content view is at full size and opacity when it is reused.
                        contentView.setScaleX(1f);
                        contentView.setScaleY(1f);
                        contentView.setAlpha(1f);
                        anchorView = null;
                        // The base dismiss removes the container from the parent view only now,
                        // after the animation has finished.
                        RevealTipPopup.super.dismiss();
                        if (pendingDismissAction != null) {
                            pendingDismissAction.run();
                            pendingDismissAction = null;
                        }
                    }
                });
                animatorSet.playTogether(animators);
                hideAnimator = animatorSet;
                hideAnimator.start();
            }
        }
    }

}
