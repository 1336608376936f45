package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

import com.priledor.style.picscollage.FileSize;

public final class JunkDetailActivity$18 implements ValueAnimator.AnimatorUpdateListener {
    final JunkDetailActivity activity;

    public JunkDetailActivity$18(JunkDetailActivity junkDetailActivity) {
        this.activity = junkDetailActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values. They are truncated toward zero, so 1536.9f
        // becomes 1536 before formatting.
        FileSize fileSize = new FileSize((long) ((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.activity.popJunkSize.setText(fileSize.value);
        this.activity.popJunkUnit.setText(fileSize.unit);
    }
}
