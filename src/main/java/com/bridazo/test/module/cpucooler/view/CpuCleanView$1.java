package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

public final class CpuCleanView$1 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCleanView view;

    public CpuCleanView$1(CpuCleanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Float values, read as degrees; e.g. 180 reports progress 0.5.
        view.sweepAngle = ((Float) animation.getAnimatedValue()).floatValue();
        if (view.listener != null) {
            view.listener.onCleanProgress(view.sweepAngle / 360.0f);
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        view.postInvalidate();
    }
}
