package com.priledor.style.picscollage;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class AbstractCameraFragment$23 implements ViewTreeObserver.OnGlobalLayoutListener {
	final AbstractCameraFragment fragment;
	final ImageView val$side;
	final int[] val$btnLocation;
	final int val$btnSize;

	AbstractCameraFragment$23(final AbstractCameraFragment abstractCameraFragment, final ImageView imageView,
			final int[] array, final int val$btnSize) {
		this.fragment = abstractCameraFragment;
		this.val$side = imageView;
		this.val$btnLocation = array;
		this.val$btnSize = val$btnSize;
	}

	@Override
	public final void onGlobalLayout() {
		// Waits until the view has a real size, since the centering math needs its width.
		if (this.val$side.getWidth() <= 0 || this.val$side.getHeight() <= 0) {
			return;
		} else {
			// Removed first so the offset is applied only once.
			this.val$side.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			final int[] array = new int[2];
			this.val$side.getLocationInWindow(array);
			// Centers the view under the button horizontally. Example: button at x=100, size 60,
			// view width 40, view x=20 gives 100+30-20-20 = 90.
			this.val$side.setTranslationX((float) (this.val$btnLocation[0] + this.val$btnSize / 2
					- this.val$side.getWidth() / 2 - array[0]));
			return;
		}
	}
}
