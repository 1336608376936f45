/*
 * Animator listener that keeps the fragment's black overlay visible only while an animation runs:
 * shown when it starts, hidden when it ends.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class AbstractCameraFragment$8 extends AnimatorListenerAdapter {
	final AbstractCameraFragment fragment;

	AbstractCameraFragment$8(final AbstractCameraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(final Animator animator) {
		super.onAnimationEnd(animator);
		// INVISIBLE rather than GONE leaves the layout unchanged after the animation.
		this.fragment.blackOverlay.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationStart(final Animator animator) {
		super.onAnimationStart(animator);
		this.fragment.blackOverlay.setVisibility(View.VISIBLE);
	}
}
