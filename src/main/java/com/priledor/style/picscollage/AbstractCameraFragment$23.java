/*
 * One-shot layout listener that shifts the side view horizontally so its centre lines up with a
 * button whose window position and size were captured earlier.
 */
package com.priledor.style.picscollage;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class AbstractCameraFragment$23 implements ViewTreeObserver.OnGlobalLayoutListener {
	final AbstractCameraFragment fragment;
	final ImageView side;
	final int[] btnLocation;
	final int btnSize;

	AbstractCameraFragment$23(final AbstractCameraFragment abstractCameraFragment, final ImageView side,
			final int[] btnLocation, final int btnSize) {
		this.fragment = abstractCameraFragment;
		this.side = side;
		this.btnLocation = btnLocation;
		this.btnSize = btnSize;
	}

	@Override
	public final void onGlobalLayout() {
		// A zero width or height means layout has not finished, so the listener stays registered
		// for the next pass.
		if (this.side.getWidth() <= 0 || this.side.getHeight() <= 0) {
			return;
		} else {
			// Removing itself first makes the translation happen only once.
			this.side.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			final int[] sideLocation = new int[2];
			this.side.getLocationInWindow(sideLocation);
			// Example: button x 100, size 60, side width 40, side x 20 gives 100 + 30 - 20 - 20 =
			// 90 pixels; halves use integer division.
			this.side.setTranslationX((float) (this.btnLocation[0] + this.btnSize / 2
					- this.side.getWidth() / 2 - sideLocation[0]));
			return;
		}
	}
}
