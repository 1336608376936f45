/*
 * Text view that shows a percentage counting from 50% toward a target. Callers first call
 * setTarget, which stores the target and resets the text to 50%, and then call animateToTarget to
 * run a linear count in which each frame writes the current integer back as text.
 */
package com.tormerio.feature.content;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.game.view.TypefacedTextView;

public class RaceLampNumTextView extends TypefacedTextView{


    private int targetNum;
    /**
     * Stored next to the target and only returned through getEndWeight.
     */
    private int endWeight;

    public RaceLampNumTextView(final Context context) {
        this(context, null);
    }

    public RaceLampNumTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaceLampNumTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setTarget(int num, int endWeight) {
        this.targetNum = num;
        this.endWeight = endWeight;
        setText("50%");
    }

    public int getEndWeight() {
        return endWeight;
    }


    public final void animateToTarget() {
        // The count takes 11 ms per percentage step. A target of 80 gives 30 steps and 330 ms, and
        // a target of 50 gives zero duration. Without an earlier setTarget the target is 0, so the
        // count runs down from 50 to 0 over 550 ms.
        int duration = 11 * Math.abs(targetNum - 50);
        ValueAnimator animator = ValueAnimator.ofInt(50, targetNum);
        animator.addUpdateListener(animation -> updateText(animation));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
    }


    private void updateText(ValueAnimator valueAnimator) {
        int i = (int) valueAnimator.getAnimatedValue();
        setText(i + "%");
    }
}
