package com.bravoria.lucky.lucky.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The award box a grab brought up: it drops in, shakes and pops open to show the gift. */
public class BoxView extends FrameLayout {

    public BoxView(Context context) {
        this(context, null);
    }

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorSet getBoxAnimation() {
        ObjectAnimator drop = ObjectAnimator.ofFloat(this, "translationY", -getResources().getDisplayMetrics().heightPixels / 3f, 0f).setDuration(300);
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, "rotation", 0f, -6f, 6f, -6f, 6f, 0f).setDuration(500);
        ObjectAnimator popX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.15f, 0f).setDuration(300);
        ObjectAnimator popY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.15f, 0f).setDuration(300);
        AnimatorSet pop = new AnimatorSet();
        pop.playTogether(popX, popY);
        AnimatorSet box = new AnimatorSet();
        box.playSequentially(drop, shake, pop);
        return box;
    }
}
