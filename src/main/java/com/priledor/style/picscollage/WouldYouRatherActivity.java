/*
 * Shows would-you-rather questions as a desktop tip: the user picks one of two choices, then sees
 * percentage counters and a split bar for how others chose, and Next brings the following question
 * from TipEligibility. Control runs onCreate → showQuestion → a choice click → animateSelection →
 * animateTransition 520 ms later, which ends by making Next clickable → onDisableClicked →
 * loadNextQuestion → showQuestion. showQuestion finishes the activity once no question is
 * returned. The methods share the view fields, the fixed bar width and the second layout's
 * starting offset.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.view.TypefacedTextView;
import com.tormerio.feature.content.RaceLampNumTextView;

public class WouldYouRatherActivity extends DesktopTipsActivity {
    private TipEligibility quizManager;

    /**
     * Full width in pixels of the two-part bar. Each part starts at half of it, and
     * updateBarWidths keeps their sum equal to it.
     */
    private final int barWidth = ScreenUtils.dpToPx(175);
    /**
     * Read in onCreate before anything is animated, so resetViews can undo the shift that
     * animateTransition applies to the second layout.
     */
    private float initialSecondTranslationX;

    View secondMsgLayout;
    View orText;
    View percentageLayout;
    View nextButton;

    TypefacedTextView desText;
    ImageView choice1Icon;
    ImageView choice2Icon;
    TextView choice1Text;
    TextView choice2Text;
    RaceLampNumTextView firstPercentageText;
    RaceLampNumTextView secondPercentageText;
    View firstBgView;
    View secondBgView;
    View firstMoveBgView;
    View secondMoveBgView;
    View firstDesText;
    View secondDesText;
    View firstMsgLayout;

    public static void start(Context context) {
        // Launches only when the tip data has loaded; otherwise it only logs an event. NEW_TASK
        // allows a start from a non-activity context, and CLEAR_TASK drops any activities already
        // in that task.
        if (TipEligibility.getInstance().loaded) {
            Intent intent = new Intent(context, WouldYouRatherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            Analytics.logEvent("Rather_Clicked_When_Data_Not_Ready");
        }
    }

    @Override
    protected final DesktopTipsPrefs.TipContentType getTipType() {
        return DesktopTipsPrefs.TipContentType.WOULD_YOU_RATHER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into rootView, which comes from the superclass and is used only after
        // super.onCreate.
        LayoutInflater.from(this).inflate(R.layout.activity_would_you_rather, rootView);
        Analytics.logEvent("DesktopTips_WouldYouRather_Show");

        iconImage.setImageResource(R.drawable.would_you_rather_guide_icon);

        quizManager = TipEligibility.getInstance();
        targetView = findViewById(R.id.container_view);

        choice1Text = (TextView) findViewById(R.id.would_you_rather_choice_1);
        choice2Text = (TextView) findViewById(R.id.would_you_rather_choice_2);
        firstPercentageText = (RaceLampNumTextView) findViewById(R.id.first_choose_percentage_text);
        secondPercentageText = (RaceLampNumTextView) findViewById(R.id.second_choose_percentage_text);
        choice1Icon = (ImageView) findViewById(R.id.choice_1_icon_image);
        choice2Icon = (ImageView) findViewById(R.id.choice_2_icon_image);

        firstBgView = findViewById(R.id.first_bg_view);
        secondBgView = findViewById(R.id.second_bg_view);
        firstMoveBgView = findViewById(R.id.first_move_bg_view);
        secondMoveBgView = findViewById(R.id.second_move_bg_view);

        firstDesText = findViewById(R.id.first_des_text);
        secondDesText = findViewById(R.id.second_des_text);

        firstMsgLayout = findViewById(R.id.first_msg_layout);
        secondMsgLayout = findViewById(R.id.second_msg_layout);

        // Must be read here, before any animator moves the layout.
        initialSecondTranslationX = secondMsgLayout.getTranslationX();

        final int percentageBgDrawable;
        final int moveBgDrawable;
        // Right-to-left layouts get mirrored bar backgrounds.
        if (ScreenUtils.isRtl()) {
            percentageBgDrawable = R.drawable.would_you_rather_first_percentage_bg_rtl_drawable;
            moveBgDrawable = R.drawable.would_you_rather_second_percentage_bg_rtl_drawable;
        } else {
            percentageBgDrawable = R.drawable.would_you_rather_first_percentage_bg_drawable;
            moveBgDrawable = R.drawable.would_you_rather_second_percentage_bg_drawable;
        }
        firstBgView.setBackgroundDrawable(getResources().getDrawable(percentageBgDrawable));
        secondBgView.setBackgroundDrawable(getResources().getDrawable(moveBgDrawable));

        orText = findViewById(R.id.or_text);
        percentageLayout = findViewById(R.id.percentage_layout);
        choice1Text.setClickable(true);
        choice2Text.setClickable(true);

        desText = (TypefacedTextView) findViewById(R.id.des_text);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this::onDisableClicked);
        // Next stays locked until the transition after a pick ends.
        nextButton.setClickable(false);

        // Semi-transparent white, used to grey out the choice that was not picked.
        final int disabledColor = Color.parseColor("#7fffffff");
        choice1Text.setOnClickListener(view -> onChoice1Clicked(disabledColor, view));
        choice2Text.setOnClickListener(view -> onChoice2Clicked(disabledColor, view));

        findViewById(R.id.close_btn).setOnClickListener(view -> onCancelClicked(view));
        findViewById(R.id.menu_btn).setOnClickListener(this::showTip);

        // A null first question ends the activity at once.
        showQuestion(quizManager.nextWouldYouRather());

        playEnterAnimation();
    }

    private void onDisableClicked(View v) {
        // Locked again at once so a second tap cannot start another switch while this one runs.
        nextButton.setClickable(false);
        Analytics.logEvent("DesktopTips_WouldYouRather_Next_Click");

        Runnable callback = this::onContentSwitched;

        // Pivots at the bottom of choice 1 and the top of choice 2 make the two texts collapse
        // toward the gap between them.
        choice1Text.setPivotY(choice1Text.getHeight());
        ObjectAnimator select1Animator = ObjectAnimator.ofFloat(choice1Text, "scaleY", 1f, 0);
        select1Animator.setDuration(120);
        select1Animator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f));
        choice2Text.setPivotY(0f);
        ObjectAnimator select2Animator = ObjectAnimator.ofFloat(choice2Text, "scaleY", 1f, 0);
        select2Animator.setDuration(120);
        select2Animator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f));
        ObjectAnimator nextButtonFadeOutAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", 1f, 0f);
        nextButtonFadeOutAnimator.setDuration(120);
        ObjectAnimator desFadeInAnimator = ObjectAnimator.ofFloat(desText, "alpha", 0f, 1f);
        desFadeInAnimator.setDuration(120);

        final View selectIcon;
        float moveDistance;
        // The picked icon is the one at full alpha: resetViews sets both to 0, and
        // animateSelection fades only the picked one to 1.
        if (choice1Icon.getAlpha() == 1) {
            selectIcon = choice1Icon;
            // Choice 1's icon slides down by its text's height and choice 2's slides up, both
            // toward the middle.
            moveDistance = choice1Text.getHeight();
        } else {
            selectIcon = choice2Icon;
            moveDistance = -choice2Text.getHeight();
        }

        ObjectAnimator selectIconMoveAnimator = ObjectAnimator.ofFloat(selectIcon, "translationY", 0, moveDistance);
        selectIconMoveAnimator.setDuration(120);
        selectIconMoveAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f));
        ObjectAnimator deselectIconFadeOutAnimator = ObjectAnimator.ofFloat(selectIcon, "alpha", 1f, 0f);
        deselectIconFadeOutAnimator.setDuration(100);
        ObjectAnimator percentageOutScaleAnimator = ObjectAnimator.ofFloat(percentageLayout, "scaleX", 1f, 0f);
        percentageOutScaleAnimator.setDuration(240);
        ObjectAnimator percentageOutAlphaAnimator = ObjectAnimator.ofFloat(percentageLayout, "alpha", 1f, 0f);
        percentageOutAlphaAnimator.setDuration(240);
        ObjectAnimator orTextFadeInAnimator = ObjectAnimator.ofFloat(orText, "alpha", 0f, 1f);
        orTextFadeInAnimator.setDuration(120);
        ObjectAnimator question1ReturnAnimator = ObjectAnimator.ofFloat(choice1Text, "scaleY", 0f, 1f);
        question1ReturnAnimator.setDuration(240);
        question1ReturnAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f));
        ObjectAnimator question2ReturnAnimator = ObjectAnimator.ofFloat(choice2Text, "scaleY", 0f, 1f);
        question2ReturnAnimator.setDuration(240);
        question2ReturnAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f));

        AnimatorSet questionFadeOutSet = new AnimatorSet();
        // The first group runs together: choices collapse, the picked icon fades and slides,
        // percentages and Next fade out, and the description fades in.
        questionFadeOutSet.play(select1Animator).with(select2Animator).with(deselectIconFadeOutAnimator)
            .with(selectIconMoveAnimator).with(percentageOutAlphaAnimator).with(nextButtonFadeOutAnimator)
            .with(desFadeInAnimator).with(percentageOutScaleAnimator);

        // OR and the two choice texts grow back only after the 120 ms collapse, so the whole set
        // runs 120 + 240 = 360 ms.
        questionFadeOutSet.play(select1Animator).before(orTextFadeInAnimator);
        questionFadeOutSet.play(orTextFadeInAnimator).with(question1ReturnAnimator).with(question2ReturnAnimator);
        questionFadeOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the slide so the icon sits in place for the next question.
                selectIcon.setTranslationY(0);
                if (callback != null) {
                    callback.run();
                }
            }
        });
        questionFadeOutSet.start();
        // load the next question shortly after the animation has started
        MainThreadUtils.postDelayed(this::loadNextQuestion, 100);
    }

    /**
     * Both choices lock so only one pick counts per question; the other choice is greyed.
     */
    private void onChoice1Clicked(final int disabledColor, View v) {
        choice1Text.setClickable(false);
        choice2Text.setClickable(false);
        choice2Text.setTextColor(disabledColor);

        animateSelection(true, choice1Icon);
    }

    private void onChoice2Clicked(final int disabledColor, View v) {
        choice1Text.setClickable(false);
        choice2Text.setClickable(false);
        choice1Text.setTextColor(disabledColor);

        animateSelection(false, choice2Icon);
    }

    private void onCancelClicked(View v) {
        Analytics.logEvent("DesktopTips_WouldYouRather_CloseButton_Click");
        hideWithTrace();
    }

    /**
     * Restores each view that a pick changes: the choices become clickable and white, the icons
     * hide, the moving backgrounds shrink to 52 dp and hide, the bars split evenly, and the second
     * layout returns to its start offset.
     */
    private void resetViews() {
        choice1Text.setClickable(true);
        choice1Text.setTextColor(Color.WHITE);
        choice2Text.setClickable(true);
        choice2Text.setTextColor(Color.WHITE);
        choice1Icon.setAlpha(0f);
        choice2Icon.setAlpha(0f);

        setViewWidth(firstMoveBgView, ScreenUtils.dpToPx(52));
        setViewWidth(secondMoveBgView, ScreenUtils.dpToPx(52));
        setViewWidth(firstBgView, barWidth / 2);
        setViewWidth(secondBgView, barWidth / 2);

        firstMsgLayout.setAlpha(1f);
        secondMsgLayout.setAlpha(1f);

        firstDesText.setAlpha(0);
        secondDesText.setAlpha(0);

        firstMoveBgView.setVisibility(View.GONE);
        secondMoveBgView.setVisibility(View.GONE);
        secondMsgLayout.setTranslationX(initialSecondTranslationX);
    }

    /**
     * Phase 1 (120 ms) hides the description and OR and fades in the picked icon. Phase 2 (280 ms)
     * fades in Next and grows the percentages. Next becomes clickable only once the bar transition
     * that follows has fully ended.
     */
    private void animateSelection(boolean isFirstSelected, final View selectedIcon) {
        Analytics.logEvent("DesktopTips_WouldYouRather_OptionButton_Click");
        ObjectAnimator desHideAnimator = ObjectAnimator.ofFloat(desText, "alpha", 1f, 0f);
        desHideAnimator.setDuration(120);

        ObjectAnimator orTextFadeOutAnimator = ObjectAnimator.ofFloat(orText, "alpha", 1f, 0f);
        orTextFadeOutAnimator.setDuration(120);

        ObjectAnimator nextButtonFadeInAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", 0f, 1f);
        nextButtonFadeInAnimator.setDuration(280);
        ObjectAnimator selectIconFadeInAnimator1 = ObjectAnimator.ofFloat(selectedIcon, "alpha", 0f, 1f);
        selectIconFadeInAnimator1.setDuration(120);
        ObjectAnimator percentageScaleAnimator = ObjectAnimator.ofFloat(percentageLayout, "scaleX", 0f, 1f);
        percentageScaleAnimator.setDuration(280);
        percentageScaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1.0f));
        ObjectAnimator percentageAlphaAnimator = ObjectAnimator.ofFloat(percentageLayout, "alpha", 0f, 1f);
        percentageAlphaAnimator.setDuration(280);

        // Phase 2 starts when the 120 ms phase 1 ends, so the set lasts 400 ms.
        AnimatorSet selectAnimationSet = new AnimatorSet();
        selectAnimationSet.play(desHideAnimator).with(selectIconFadeInAnimator1)
                .with(orTextFadeOutAnimator).before(nextButtonFadeInAnimator);
        selectAnimationSet.play(nextButtonFadeInAnimator).with(percentageAlphaAnimator)
                .with(percentageScaleAnimator);

        selectAnimationSet.start();

        // 520 ms = 400 ms of this set + a 120 ms pause before the bar transition.
        MainThreadUtils.postDelayed(() -> animateTransition(isFirstSelected), 520);
    }

    /**
     * The two bars always sum to barWidth. Example: barWidth 350 px, animated value 245 → first
     * 245 px, second 105 px.
     */
    private void updateBarWidths(ValueAnimator animation) {
        int firstWidth = (Integer) animation.getAnimatedValue();
        setViewWidth(firstBgView, firstWidth);
        setViewWidth(secondBgView, barWidth - firstWidth);
    }

    private void updateViewWidth(View view, ValueAnimator animation) {
        setViewWidth(view, (Integer) animation.getAnimatedValue());
    }

    /**
     * Assumes the view sits in a RelativeLayout; the cast throws for other parent types.
     */
    private static void setViewWidth(View view, int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Runs when the switch to the next question has finished animating. showQuestion has already
     * reset the views and Next waits for the next pick, so nothing is left to do here.
     */
    private void onContentSwitched() {
    }

    private void loadNextQuestion() {
        showQuestion(quizManager.nextWouldYouRather());
    }

    private void showQuestion(WouldYouRatherItem question) {
        if (question == null) {
            finish();
            return;
        }

        choice1Text.setText(question.choice1Text);
        choice2Text.setText(question.choice2Text);

        // Counts outside 30–70 % are replaced by a fixed 3:7 or 7:3 split. Example: 20 vs 80 gives
        // ratio 0.2, so the values become 3 and 7.
        float ratio = question.choice1Count / (question.choice1Count + (float) question.choice2Count);
        int choice1Count;
        int choice2Count;
        if (ratio < 0.3f) {
            choice1Count = 3;
            choice2Count = 7;
        } else if (ratio > 0.7f) {
            choice1Count = 7;
            choice2Count = 3;
        } else {
            choice1Count = question.choice1Count;
            choice2Count = question.choice2Count;
        }

        // Each counter gets the exact percentage first and the clamped one second: 20 and 30 for
        // the 20 vs 80 example. If both counts are 0, every division gives NaN, neither clamp
        // applies, and Math.round turns each NaN into 0.
        firstPercentageText.setTarget(Math.round(100 * question.choice1Count / (float) (question.choice1Count + question.choice2Count)),
                Math.round(100 * choice1Count / (float) (choice1Count + choice2Count)));
        secondPercentageText.setTarget(Math.round(100 * question.choice2Count / (float) (question.choice1Count + question.choice2Count)),
                Math.round(100 * choice2Count / (float) (choice1Count + choice2Count)));

        // Runs after the texts and targets are set, so a new question always starts from the
        // neutral layout.
        resetViews();

        // On the last question Next is hidden, leaving only the close button.
        if (!quizManager.hasMoreItems(DesktopTipsPrefs.TipContentType.WOULD_YOU_RATHER)) {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }
    private void animateTransition(boolean isFirstSelected) {
        firstPercentageText.animateToTarget();
        secondPercentageText.animateToTarget();

        // The end weight is used as a percentage of barWidth. Example: 70 of 350 px gives a target
        // of 245 px for the first bar.
        final int targetWidth = (int) (barWidth * (firstPercentageText.getEndWeight() / 100f));
        ValueAnimator barAnimator = ValueAnimator.ofInt(barWidth / 2, targetWidth);
        barAnimator.addUpdateListener(this::updateBarWidths);
        barAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));

        final float variance = Math.abs(firstPercentageText.getEndWeight() - 50);
        // Bar time grows with the distance from an even split: 0 gives 50 ms, 20 gives -0.252·400
        // + 500 + 50 ≈ 449 ms.
        final int barAnimationDuration = (int) (-0.252f * variance * variance + 25 * variance + 50);
        barAnimator.setDuration(barAnimationDuration);

        final View selectedMoveBgView;
        final View unselectedMsgLayout;
        final View unselectedTextDesText;
        // Only the second layout ever moves sideways, so it is the only one that needs a translate
        // animator.
        View selectedMsgLayout = null;
        if (isFirstSelected) {
            selectedMoveBgView = firstMoveBgView;
            selectedMoveBgView.setVisibility(View.VISIBLE);
            unselectedMsgLayout = secondMsgLayout;
            // The description faded in later is the one on the picked side: firstDesText for
            // choice 1, secondDesText for choice 2.
            unselectedTextDesText = firstDesText;
        } else {
            selectedMoveBgView = secondMoveBgView;
            selectedMoveBgView.setVisibility(View.VISIBLE);
            unselectedMsgLayout = firstMsgLayout;
            unselectedTextDesText = secondDesText;
            selectedMsgLayout = secondMsgLayout;
        }

        ValueAnimator moveBgAnimator = ValueAnimator.ofInt(ScreenUtils.dpToPx(52), barWidth);
        moveBgAnimator.addUpdateListener(animation -> updateViewWidth(selectedMoveBgView, animation));
        moveBgAnimator.setDuration(560);
        moveBgAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));

        ObjectAnimator msgLayoutFadeOutAnimator = ObjectAnimator.ofFloat(unselectedMsgLayout, "alpha", 1f, 0f);
        msgLayoutFadeOutAnimator.setDuration(280);

        AnimatorSet animatorSet = new AnimatorSet();
        // The bar animates first. The moving background, the fade-out and any slide then start
        // together once it ends and run for 560 ms.
        animatorSet.play(barAnimator).before(moveBgAnimator);
        if (selectedMsgLayout != null) {
            ObjectAnimator selectedMsgLayoutTransAnimator = ObjectAnimator.ofFloat(selectedMsgLayout, "translationX",
                    selectedMsgLayout.getTranslationX(), 0);
            selectedMsgLayoutTransAnimator.setDuration(560);
            selectedMsgLayoutTransAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));
            animatorSet.playTogether(moveBgAnimator, msgLayoutFadeOutAnimator, selectedMsgLayoutTransAnimator);
        } else {
            animatorSet.playTogether(moveBgAnimator, msgLayoutFadeOutAnimator);
        }
        animatorSet.start();

        ObjectAnimator desTextFadeInAnimator = ObjectAnimator.ofFloat(unselectedTextDesText, "alpha", 0f, 1f);
        desTextFadeInAnimator.setDuration(560);
        // The delay waits for the bar plus 200 ms. Example: with a 449 ms bar this fade runs from
        // 649 to 1209 ms, past the set's end at 449 + 560 = 1009 ms.
        desTextFadeInAnimator.setStartDelay(200 + barAnimationDuration);
        // This fade ends last, so Next unlocks only after the whole transition is done.
        desTextFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                nextButton.setClickable(true);
            }
        });
        desTextFadeInAnimator.start();
    }
}
