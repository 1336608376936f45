/*
 * Animation listener that reacts only to the start of an animation, showing the freeze watermark
 * panel and hiding the freeze bottom panel; end and repeat do nothing.
 */
package com.priledor.style.picscollage;

import android.view.View;
import android.view.animation.Animation;

final class AbstractCameraFragment$11 implements Animation.AnimationListener {
	final AbstractCameraFragment fragment;

	AbstractCameraFragment$11(final AbstractCameraFragment abstractCameraFragment) {
		this.fragment = abstractCameraFragment;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		this.fragment.freezeWatermarkPanel.setVisibility(View.VISIBLE);
		// The bottom panel can be null, so it is hidden only when present; INVISIBLE keeps its
		// layout space.
		if (this.fragment.freezeBottomPanel != null) {
			this.fragment.freezeBottomPanel.setVisibility(View.INVISIBLE);
		}
	}
}
