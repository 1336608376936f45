/*
 * Shows a dimmed full-screen guide with an oval transparent hole that moves through three target
 * areas, fading two hint panels in and out along the way. onFinishInflate looks up the child
 * views, and onSizeChanged turns resource fractions into the pixel rectangles, builds every
 * animator and starts the intro. The chain runs: intro, then a tap on the first next view, then
 * step-one hide, step-two fade-in, a tap on the second next view, step-two hide and step-three
 * move. After that, a tap on the overlay runs the dismiss animator. The animators share the
 * highlight rectangle, which onDraw reads, and currentStep, which gates the dismiss tap.
 */
package com.tormerio.feature.applock.disguise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.priledor.style.picscollage.AppResources3;

public class DisguisedGuideTwoStepView extends PercentRelativeLayout {
    View firstHintArea;
    View secondHintArea;

    AppCompatImageView stepOneIcon;
    AppCompatImageView stepTwoIcon;
    AppCompatImageView stepThreeIcon;


    private ValueAnimator introAnimator;

    private ValueAnimator stepOneHideAnimator;

    ValueAnimator stepTwoFadeInAnimator;
    private ValueAnimator stepTwoHideAnimator;

    ValueAnimator stepThreeMoveAnimator;

    private ValueAnimator dismissAnimator;

    TextView firstNextView;
    TextView secondNextView;


    private Paint paint;
    /**
     * Current bounds of the oval hole; each animator writes interpolated values here before
     * invalidating, and onDraw cuts exactly this oval.
     */
    RectF highlight;


    /**
     * Target rectangles in view pixels, filled in onSizeChanged; the hole moves from start to one,
     * one to two, and two to three.
     */
    RectF startRect;
    RectF stepOneRect;

    RectF stepTwoRect;

    RectF stepThreeRect;


    StepViewListener stepListener;

    /**
     * A single Animation instance is shared by both next views, so each click cancels and clears
     * it before the next step starts.
     */
    Animation nextHintAnimation;

    /**
     * Stays 0 until the intro starts, then becomes 1, 2 and 3 in the onAnimationStart callbacks of
     * the intro, step-two fade-in and step-three move animators.
     */
    int currentStep;

    private int overlayColor;

    /**
     * Called from the step-three and dismiss animator callbacks; every call is null-checked, so
     * setting a listener is optional.
     */
    public interface StepViewListener {
        void onStepThreeStart();
        void onStepThreeEnd();

        void onDismissStart();
        void onDismissEnd();
    }

    public DisguisedGuideTwoStepView(Context context) {
        super(context);
        initialize(context);
    }


    public DisguisedGuideTwoStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DisguisedGuideTwoStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void setStepViewListener(StepViewListener listener) {
        stepListener = listener;
    }

    /**
     * Runs from every constructor, before inflated children exist, so it only prepares drawing
     * objects and resources that do not depend on size.
     */
    private void initialize(Context context) {
        // Paint that punches a transparent hole into the dimmed overlay
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        highlight = new RectF();

        startRect = new RectF();
        stepOneRect = new RectF();
        stepTwoRect = new RectF();
        stepThreeRect = new RectF();

        nextHintAnimation = AnimationUtils.loadAnimation(context, AppResources3.AnimRes.anim_disguise_guide_two_hint_next);

        overlayColor = getResources().getColor(AppResources3.ColorRes.black_70_transparent);
    }

    /**
     * These lookups must succeed, because onSizeChanged and the click listeners dereference every
     * one of these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstHintArea = findViewById(AppResources3.ViewIds.first_hint_area);
        firstNextView = (TextView) findViewById(AppResources3.ViewIds.first_hint_next_view);

        secondHintArea = findViewById(AppResources3.ViewIds.second_hint_area);
        secondNextView = (TextView) findViewById(AppResources3.ViewIds.second_hint_next_view);

        stepOneIcon = (AppCompatImageView) findViewById(AppResources3.ViewIds.hint_step_one);
        stepTwoIcon = (AppCompatImageView) findViewById(AppResources3.ViewIds.hint_step_two);
        stepThreeIcon = (AppCompatImageView) findViewById(AppResources3.ViewIds.hint_step_three);
    }

    /**
     * Rebuilds all geometry and animators and restarts the intro whenever the size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // getFraction with base 1 and pbase 1 returns the raw fraction, so each value is a share
        // of the width or height; for example, 0.4 of h = 2000 gives a center y of 800.
        int stepOneCenterY = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_one_highlight_y, 1, 1));
        int stepOneHighlightWidth = (int) (w * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_one_highlight_width, 1, 1));
        int stepOneHighlightHeight = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_one_highlight_height, 1, 1));

        int stepTwoCenterX = (int) (w * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_two_highlight_x, 1, 1));
        int stepTwoCenterY = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_two_highlight_y, 1, 1));
        int stepTwoHighlightWidth = (int) (w * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_two_highlight_width, 1, 1));
        int stepTwoHighlightHeight = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_two_highlight_height, 1, 1));

        int stepThreeCenterX = (int) (w * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_three_highlight_x, 1, 1));
        int stepThreeCenterY = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_three_highlight_y, 1, 1));
        int stepThreeHighlightWidth = (int) (w * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_three_highlight_width, 1, 1));
        int stepThreeHighlightHeight = (int) (h * getResources().getFraction(AppResources3.FractionRes.disguise_guide_two_step_three_highlight_height, 1, 1));

        // The highlight grows out of a single point at the first step's center
        startRect.set(w / 2, stepOneCenterY, w / 2, stepOneCenterY);

        // Step one is always centered horizontally, and only its y, width and height come from
        // resources; with w = 1080 and a width of 540, left is 270 and right is 810.
        stepOneRect.set((w - stepOneHighlightWidth) / 2f, stepOneCenterY - stepOneHighlightHeight / 2f,
                (w + stepOneHighlightWidth) / 2f, stepOneCenterY + stepOneHighlightHeight / 2f);

        stepTwoRect.set(stepTwoCenterX - stepTwoHighlightWidth / 2f, stepTwoCenterY - stepTwoHighlightHeight / 2f,
                stepTwoCenterX + stepTwoHighlightWidth / 2f, stepTwoCenterY + stepTwoHighlightHeight / 2f);

        stepThreeRect.set(stepThreeCenterX - stepThreeHighlightWidth / 2f, stepThreeCenterY - stepThreeHighlightHeight / 2f,
                stepThreeCenterX + stepThreeHighlightWidth / 2f, stepThreeCenterY + stepThreeHighlightHeight / 2f);

        // Both panels stay hidden until their own fade-in animator makes them visible.
        firstHintArea.setVisibility(INVISIBLE);
        secondHintArea.setVisibility(INVISIBLE);

        // Only getAnimatedFraction is read in the update callbacks, so the 0 to 500 value range
        // does not affect the output; the same holds for the other animators.
        introAnimator = ValueAnimator.ofFloat(0, 500);
        introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                firstHintArea.setAlpha(fraction);
                // Icon alpha rises from 0.35 to 1; at fraction 0.5 it is 0.35 + 0.325 = 0.675.
                stepOneIcon.setAlpha(0.35f + fraction * 0.65f);

                // Each edge is interpolated linearly; with startRect.left = 540 and
                // stepOneRect.left = 270, fraction 0.5 gives 405, so the oval grows out of the
                // center point.
                highlight.set(startRect.left + (stepOneRect.left - startRect.left) * fraction,
                        startRect.top + (stepOneRect.top - startRect.top) * fraction,
                        startRect.right + (stepOneRect.right - startRect.right) * fraction,
                        startRect.bottom + (stepOneRect.bottom - startRect.bottom) * fraction);
                invalidate();
            }
        });

        introAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                currentStep = 1;

                // Alpha is zeroed before the panel becomes visible, so it does not flash at full
                // opacity before the first update.
                firstHintArea.setAlpha(0);
                firstHintArea.setVisibility(VISIBLE);

                highlight.set(startRect);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final values are set explicitly, so the end state is exact whatever the last
                // update frame reported.
                firstHintArea.setAlpha(1);
                stepOneIcon.setAlpha(1f);
                firstNextView.startAnimation(nextHintAnimation);
            }
        });
        // The intro waits 500 ms and then runs for 500 ms, starting as soon as the view has a
        // size.
        introAnimator.setStartDelay(500);
        introAnimator.setDuration(500);
        introAnimator.start();


        // The hole stays on stepOneRect while only the first panel fades out.
        stepOneHideAnimator = ValueAnimator.ofFloat(0, 500);
        stepOneHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                firstHintArea.setAlpha(1 - fraction);
                invalidate();
            }
        });

        stepOneHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                firstHintArea.setAlpha(0);
                firstHintArea.setVisibility(GONE);
                // This field is assigned further down, but the callback runs only after
                // onSizeChanged has returned, so the field is set by then.
                stepTwoFadeInAnimator.start();
            }
        });
        stepOneHideAnimator.setDuration(500);


        // Moves the hole from step one to step two while the second panel and icon fade in.
        stepTwoFadeInAnimator = ValueAnimator.ofFloat(0, 500);
        stepTwoFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                secondHintArea.setAlpha(fraction);
                stepTwoIcon.setAlpha(0.35f + fraction * 0.65f);

                highlight.set(stepOneRect.left + (stepTwoRect.left - stepOneRect.left) * fraction,
                        stepOneRect.top + (stepTwoRect.top - stepOneRect.top) * fraction,
                        stepOneRect.right + (stepTwoRect.right - stepOneRect.right) * fraction,
                        stepOneRect.bottom + (stepTwoRect.bottom - stepOneRect.bottom) * fraction);

                invalidate();
            }
        });
        stepTwoFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Step 2 is set on start, so a tap on the overlay during this phase does nothing.
                currentStep = 2;
                secondHintArea.setAlpha(0);
                secondHintArea.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                secondHintArea.setAlpha(1);
                stepTwoIcon.setAlpha(1f);
                secondNextView.startAnimation(nextHintAnimation);
            }
        });
        stepTwoFadeInAnimator.setDuration(500);

        // Fades out the second panel while the hole stays on stepTwoRect, then hands over to the
        // step-three move.
        stepTwoHideAnimator = ValueAnimator.ofFloat(1, 500);
        stepTwoHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                secondHintArea.setAlpha(1 - fraction);
                invalidate();
            }
        });

        stepTwoHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                secondHintArea.setAlpha(0);
                secondHintArea.setVisibility(GONE);
                stepThreeMoveAnimator.start();
            }
        });
        stepTwoHideAnimator.setDuration(500);


        // Step three has no hint panel; only the third icon brightens and the hole slides to
        // stepThreeRect.
        stepThreeMoveAnimator = ValueAnimator.ofFloat(0, 1);
        stepThreeMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                stepThreeIcon.setAlpha(0.35f + fraction * 0.65f);

                highlight.set(stepTwoRect.left + (stepThreeRect.left - stepTwoRect.left) * fraction,
                        stepTwoRect.top + (stepThreeRect.top - stepTwoRect.top) * fraction,
                        stepTwoRect.right + (stepThreeRect.right - stepTwoRect.right) * fraction,
                        stepTwoRect.bottom + (stepThreeRect.bottom - stepTwoRect.bottom) * fraction);
                invalidate();
            }
        });

        stepThreeMoveAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Step 3 is set at the start of the move, so a tap on the overlay can already
                // dismiss while the hole is still sliding.
                currentStep = 3;
                if (null != stepListener) {
                    stepListener.onStepThreeStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stepThreeIcon.setAlpha(1f);

                if (null != stepListener) {
                    stepListener.onStepThreeEnd();
                }
            }
        });
        stepThreeMoveAnimator.setDuration(500);


        // Has no update listener, so this view changes nothing visually for 200 ms; it only times
        // the gap between onDismissStart and onDismissEnd.
        dismissAnimator = ValueAnimator.ofFloat(0, 200);
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != stepListener) {
                    stepListener.onDismissStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the whole overlay before the listener is told the dismissal is over.
                setVisibility(GONE);

                if (null != stepListener) {
                    stepListener.onDismissEnd();
                }
            }
        });
        dismissAnimator.setDuration(200);


        // Stops the pulsing hint on the first next view and starts the step-one hide.
        firstNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextHintAnimation.cancel();
                firstNextView.clearAnimation();
                stepOneHideAnimator.start();
            }
        });


        secondNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextHintAnimation.cancel();
                secondNextView.clearAnimation();
                stepTwoHideAnimator.start();
            }
        });


        // Tapping anywhere dismisses the guide once the last step is shown
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the overlay during steps 0 to 2 are ignored.
                if (3 == currentStep) {
                    dismissAnimator.start();
                }
            }
        });
    }


    /**
     * The overlay is drawn into an offscreen layer, so the CLEAR oval erases only the overlay
     * color and not the content already drawn beneath it; restoreToCount then composites the layer
     * back.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int checkpoint = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(overlayColor);

        // The oval is inscribed in the highlight bounds; while those bounds have zero size, as at
        // the start of the intro, no hole is visible.
        canvas.drawOval(highlight, paint);

        canvas.restoreToCount(checkpoint);
    }

}
