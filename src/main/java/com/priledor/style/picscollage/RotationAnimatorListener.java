/*
 * Shows the root layout as soon as the entrance animation starts. The shown callback fires at the
 * end only if the animation was not cancelled.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.view.View;

final class RotationAnimatorListener implements Animator.AnimatorListener {
	final CloseButtonController controller;
	/**
	 * Reset at each start, so a cancel from an earlier run does not suppress the callback.
	 */
	private boolean cancelled;

	RotationAnimatorListener(CloseButtonController controller) {
		this.controller = controller;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		cancelled = false;
		controller.rootLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		cancelled = true;
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (!cancelled) {
			controller.notifyShown();
		}
	}
}
