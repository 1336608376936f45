/*
 * Runs when the card-reveal animation ends and puts the dialog into its final state. Taps on the
 * title bar and app info are cleared, the back key no longer dismisses, and the close icon is
 * shown and wired to dismiss.
 */
package com.bridazo.test.module.junkclean.residualjunk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.priledor.style.picscollage.R;

final class ResidualJunkView$2 extends AnimatorListenerAdapter {
    final ResidualJunkView residualView;

    ResidualJunkView$2(ResidualJunkView view) {
        residualView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        residualView.titleBar.setOnClickListener(null);
        residualView.appInfoView.setOnClickListener(null);
        // dispatchKeyEvent checks this flag. Once it is false, the back key falls through to
        // default handling instead of calling dismiss.
        residualView.backKeyEnabled = false;

        View closeIcon = residualView.findViewById(R.id.close_icon);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                residualView.dismiss();
            }
        });
    }
}
