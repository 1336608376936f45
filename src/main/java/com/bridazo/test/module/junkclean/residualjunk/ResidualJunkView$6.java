/*
 * Listens to the icon cross-fade animator that the clean button starts. It shows the file-deleting
 * icon when the animator starts and calls its reset when it ends.
 */
package com.bridazo.test.module.junkclean.residualjunk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.bridazo.test.module.junkclean.view.FileDeletingIconView;

final class ResidualJunkView$6 extends AnimatorListenerAdapter {
    final ResidualJunkView residualView;
    final FileDeletingIconView iconView;

    ResidualJunkView$6(ResidualJunkView view, FileDeletingIconView fileDeletingIconView) {
        residualView = view;
        iconView = fileDeletingIconView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Alpha is zeroed before the view becomes visible. The update listener in ResidualJunkView
        // then sets it to 1 minus the animated value, so it fades out as the app icon fades in.
        iconView.setAlpha(0);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        iconView.reset();
    }
}
