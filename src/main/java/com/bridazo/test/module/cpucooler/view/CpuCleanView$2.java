package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.priledor.style.picscollage.AppResources3;

public final class CpuCleanView$2 extends AnimatorListenerAdapter {
    final CpuCleanView view;

    public CpuCleanView$2(CpuCleanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Match the bar to the disk colour so the bar vanishes on the final frame, then notify the
        // listener before the redraw.
        view.fillColor = view.getContext().getResources().getColor(AppResources3.ColorRes.transparent_background);
        if (view.listener != null) {
            view.listener.onCleanFinished();
        }
        view.postInvalidate();
    }
}
