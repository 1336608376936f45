/*
 * Drives the animation that reveals the placement card. On each frame it sets the dialog view's
 * height to the animator's integer value and fades the card group in while the app description and
 * junk list fade out.
 */
package com.bridazo.test.module.junkclean.residualjunk;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class ResidualJunkView$10 implements ValueAnimator.AnimatorUpdateListener {
    final ResidualJunkView residualView;

    ResidualJunkView$10(ResidualJunkView view) {
        residualView = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = residualView.dialogView.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        residualView.dialogView.setLayoutParams(layoutParams);

        // The fraction runs from 0 to 1, so at 0.25 the card group has alpha 0.25 and the two
        // fading views have 0.75.
        float alpha = animation.getAnimatedFraction();
        residualView.cardViewGroup.setAlpha(alpha);
        residualView.appDescriptionGroup.setAlpha(1 - alpha);
        residualView.junkList.setAlpha(1 - alpha);
    }
}
