/*
 * Shows a bottom tip card that fades in and then loops a hint of a finger turning on a switch. The
 * constructor inflates the layout and waits for the switch circle's first global layout, when the
 * switch background width is measured, then builds handAnimator. Its start resets the hand, circle
 * and shadow to the off state. Its end runs a set that slides them and tints the switch, and that
 * set ends in a hand fade-out which restarts handAnimator. Setting dismissed to true makes the
 * next listener return early and ends the loop.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class WhiteBottomTipView extends RelativeLayout {
    ImageView switchCircleShadow;
    AppCompatImageView hand;
    /**
     * One-shot frame animation used as the hand's background; it is replayed from its first frame
     * each time the hand starts sliding.
     */
    public AnimationDrawable fingerAnimation;
    AppCompatImageView switchBackground;
    AppCompatImageView switchCircle;
    /**
     * Checked at every step of the hint loop. Once it is true, the next callback returns without
     * starting the following animation, so the loop ends after the animator in flight.
     */
    public boolean dismissed = false;
    /**
     * Hand fade-in that begins each cycle. Its listeners stay attached, so starting it again
     * replays the whole chain.
     */
    ObjectAnimator handAnimator;

    /**
     * Works only after the constructor's inflate has added the description view.
     */
    public final void setDescription(String description) {
        ((TextView) findViewById(R.id.bottom_tip_content_desc)).setText(description);
    }

    public WhiteBottomTipView(final Context context) {
        super(context);
        // Inflates with attachToRoot true, so the findViewById calls below find children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_white_bottom_tip, this, true);
        final Resources resources = context.getResources();

        switchCircle = (AppCompatImageView) findViewById(R.id.bottom_tip_switch_circle);
        switchBackground = (AppCompatImageView) findViewById(R.id.bottom_tip_switch_background);
        hand = (AppCompatImageView) findViewById(R.id.bottom_tip_hand);
        switchCircleShadow = (ImageView) findViewById(R.id.bottom_tip_switch_circle_shadow);

        // The resource must be an animation-list or the cast fails; one-shot plays the frames once
        // per start instead of looping.
        fingerAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_finger_click_slowly);
        hand.setBackgroundDrawable(fingerAnimation);
        fingerAnimation.setOneShot(true);

        final View hintRoot = findViewById(R.id.hint_tip_root_layout);
        // Posted to the view's message queue so the fade runs after construction; it raises the
        // root's alpha from 0 to 1 over 350 ms.
        hintRoot.post(new Runnable() {
            @Override
            public final void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(hintRoot, "alpha", 0f, 1f);
                animator.setDuration(350);
                animator.start();
            }
        });

        // Runs on a layout pass, when switchBackground has a real width for translationDistance.
        // The listener removes itself at the end, so the chain is built once.
        switchCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {

                // Fades the hand in over 240 ms after an 840 ms delay. One full cycle takes 840 +
                // 240 + 120 + 840 + 280 = 2320 ms before handAnimator starts again.
                handAnimator = ObjectAnimator.ofFloat(hand, "alpha", new float[]{0.0F, 1.0F});
                handAnimator.setDuration(240L);
                handAnimator.setStartDelay(840L);
                handAnimator.addListener(new AnimatorListenerAdapter() {
                    // Puts every part back to the off state with fresh, untinted vector drawables,
                    // so each cycle starts from the same look however the previous one ended.
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        WhiteBottomTipView.this.hand.setTranslationX(0.0F);
                        WhiteBottomTipView.this.switchCircleShadow.setAlpha(0.0F);
                        WhiteBottomTipView.this.switchCircleShadow.setTranslationX(0.0F);
                        WhiteBottomTipView.this.switchCircle.setTranslationX(0.0F);
                        WhiteBottomTipView.this.switchCircle.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.svg_hint_tip_switch_circle, null));
                        WhiteBottomTipView.this.switchCircle.invalidate();
                        WhiteBottomTipView.this.switchBackground.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.svg_hint_tip_switch_background, null));
                        WhiteBottomTipView.this.switchBackground.invalidate();
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        if (dismissed) {
                            return;
                        }

                        // Separate drawables that the color animators tint and set on the views
                        // during the slide.
                        final VectorDrawableCompat switchCircleDrawable = VectorDrawableCompat.create(resources, R.drawable.svg_hint_tip_switch_circle, null);
                        final VectorDrawableCompat switchBackgroundDrawable = VectorDrawableCompat.create(resources, R.drawable.svg_hint_tip_switch_background, null);
                        // Precedence casts the margin to int before negating it, so the distance
                        // is half the background width minus the truncated margin: 100 px and 8.5
                        // px give 50 - 8 = 42 px.
                        final int translationDistance = switchBackground.getWidth() / 2 + (int) resources.getDimension(R.dimen.white_bottom_tip_circle_margin_left) * -1;


                        ObjectAnimator handObjectAnim = ObjectAnimator.ofFloat(hand, "translationX", 0, translationDistance);
                        ObjectAnimator switchCircleObjectAnim = ObjectAnimator.ofFloat(switchCircle, "translationX", 0, translationDistance);
                        ObjectAnimator switchCircleShadowObjectAnim = ObjectAnimator.ofFloat(switchCircleShadow, "translationX", 0, translationDistance);

                        handObjectAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationStart(Animator animator) {
                                if (dismissed) {
                                    return;
                                }
                                // AnimationDrawable.start does nothing while the animation is
                                // running, so stopping first makes the frames replay from the
                                // start.
                                if (fingerAnimation.isRunning()) {
                                    fingerAnimation.stop();
                                }
                                fingerAnimation.start();
                            }
                        });
                        handObjectAnim.setInterpolator(new EaseInterpolator());
                        switchCircleObjectAnim.setInterpolator(new EaseInterpolator());
                        switchCircleShadowObjectAnim.setInterpolator(new EaseInterpolator());

                        PropertyValuesHolder switchCircleShadowAlphaHolder = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0F, 0.7F});
                        ObjectAnimator switchCircleAddowObjectAnim = ObjectAnimator.ofPropertyValuesHolder(switchCircleShadow, switchCircleShadowAlphaHolder);

                        // ArgbEvaluator blends the off and on colors channel by channel. Each
                        // update applies the blend as an SRC_ATOP tint, which keeps the shape and
                        // replaces its color.
                        ValueAnimator switchCircleValueAnim = ValueAnimator.ofObject(new ArgbEvaluator(), resources.getColor(R.color.switch_circle_color), resources.getColor(R.color.switch_circle_switched_color));
                        switchCircleValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator animator) {
                                if (switchCircleDrawable != null) {
                                    switchCircleDrawable.setColorFilter(((Integer) animator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                                    switchCircle.setImageDrawable(switchCircleDrawable);
                                }
                                switchCircle.invalidate();
                            }
                        });
                        switchCircleValueAnim.setInterpolator(new DecelerateInterpolator(1.5F));

                        ValueAnimator switchBackgroundColorValueAnim = ValueAnimator.ofObject(new ArgbEvaluator(), resources.getColor(R.color.switch_background_color), resources.getColor(R.color.switch_background_switched_color));
                        switchBackgroundColorValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator animator) {
                                if (switchBackgroundDrawable != null) {
                                    switchBackgroundDrawable.setColorFilter(((Integer) animator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                                    switchBackground.setImageDrawable(switchBackgroundDrawable);
                                }
                                switchBackground.invalidate();
                            }
                        });
                        switchBackgroundColorValueAnim.setInterpolator(new DecelerateInterpolator(1.5F));

                        AnimatorSet moveToSwitchOnAnim = new AnimatorSet();
                        moveToSwitchOnAnim.playTogether(
                                handObjectAnim,
                                switchCircleObjectAnim,
                                switchCircleShadowObjectAnim,
                                switchCircleAddowObjectAnim,
                                switchCircleValueAnim,
                                switchBackgroundColorValueAnim
                        );
                        // The set's duration overrides each child's, so all six run together for
                        // 840 ms after a 120 ms delay.
                        moveToSwitchOnAnim.setDuration(840L);
                        moveToSwitchOnAnim.setStartDelay(120);
                        moveToSwitchOnAnim.addListener(new AnimatorListenerAdapter() {
                                                           @Override
                                                           public final void onAnimationEnd(Animator animator) {
                                                               if (dismissed) {
                                                                   return;
                                                               }

                                                               // Fades the hand out over 280 ms. Unless dismissed,
                                                               // it then restarts handAnimator, whose start
                                                               // listener resets everything for the next cycle.
                                                               ObjectAnimator handFadeOutObjectAnim = ObjectAnimator.ofFloat(hand, "alpha", new float[]{1.0F, 0.0F});
                                                               handFadeOutObjectAnim.setDuration(280L);
                                                               handFadeOutObjectAnim.addListener(new AnimatorListenerAdapter() {
                                                                                                     @Override
                                                                                                     public final void onAnimationEnd(Animator animator) {
                                                                                                         if (dismissed) {
                                                                                                             return;
                                                                                                         }

                                                                                                         handAnimator.start();
                                                                                                     }
                                                                                                 }
                                                               );
                                                               handFadeOutObjectAnim.start();
                                                           }
                                                       }
                        );

                        moveToSwitchOnAnim.start();
                    }
                });
                handAnimator.start();
                // removeOnGlobalLayoutListener exists from API 16; older releases have only
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switchCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    switchCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        ((TextView) findViewById(R.id.bottom_white_area_title)).setText(R.string.app_name);

    }
}
