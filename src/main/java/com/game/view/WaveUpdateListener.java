/*
 * Moves the glow across the view and back again during one animation.
 */
package com.game.view;

import android.animation.ValueAnimator;

public final class WaveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final VioletEdgeView view;

	public WaveUpdateListener(VioletEdgeView _view) {
		super();
		this.view = _view;
	}
	
	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		if (view.violetBitmap == null)
			return;
		
		final float progress = animation.getAnimatedFraction();
		// The glow goes out in the first half and comes back in the second. Both branches give
		// viewWidth at .5, and at 1 the glow is back at minus its width.
		if (progress < .5f) {
			view.offsetX = -view.violetBitmap.getWidth() + 2 * view.shiftDistance * progress;
		} else {
			view.offsetX = view.viewWidth - 2 * view.shiftDistance * progress + view.shiftDistance;
		}
		view.invalidate();
	}
}
