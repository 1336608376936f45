package com.bravoria.lucky.lucky.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The bomb a grab brought up: it shakes and swells before it goes off. */
public class BombView extends FrameLayout {

    public BombView(Context context) {
        this(context, null);
    }

    public BombView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Animator getBombAnimation() {
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, "rotation", 0f, -8f, 8f, -8f, 8f, 0f).setDuration(400);
        ObjectAnimator swellX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f).setDuration(500);
        ObjectAnimator swellY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f).setDuration(500);
        AnimatorSet swell = new AnimatorSet();
        swell.playTogether(swellX, swellY);
        AnimatorSet bomb = new AnimatorSet();
        bomb.playSequentially(shake, swell);
        return bomb;
    }
}
