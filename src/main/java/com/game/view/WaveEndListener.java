/*
 * End listener that only clears the view's animating flag and leaves offsetX where the last update
 * put it.
 */
package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class WaveEndListener extends AnimatorListenerAdapter {
	final VioletEdgeView view;

	public WaveEndListener(VioletEdgeView _view) {
		super();
		this.view = _view;
	}
	
	@Override
	public final void onAnimationEnd(final Animator animation) {
		view.animating = false;
	}
}
