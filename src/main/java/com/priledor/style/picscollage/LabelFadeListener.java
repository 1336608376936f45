/*
 * Animation listener that keeps a fragment's value label visible while it fades and sets it
 * INVISIBLE when the fade ends, so the label stays hidden after the animation stops controlling
 * its alpha.
 */
package com.priledor.style.picscollage;

import android.view.View;
import android.view.animation.Animation;

final class LabelFadeListener implements Animation.AnimationListener {
    final BeautyPanelFragment fragment;

    LabelFadeListener(BeautyPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.valueLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.valueLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
