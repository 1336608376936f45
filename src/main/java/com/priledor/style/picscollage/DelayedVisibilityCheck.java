/*
 * Retries the on-screen check that buildLayout posts when the root is not yet visible. Once any
 * part of the root is on screen, it runs the same entrance logic: a slide or a Y-axis spin when
 * rotate is set, otherwise an immediate show plus the shown callback. Until then it reposts a new
 * copy of itself after delayMillis. It stops once release has nulled the controller's root.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

final class DelayedVisibilityCheck implements Runnable {
	final CloseButtonController controller;
	/**
	 * Both the wait before this check and the interval for each repost; buildLayout passes 1500.
	 */
	final int delayMillis;

	DelayedVisibilityCheck(CloseButtonController controller, int delayMillis) {
		this.controller = controller;
		this.delayMillis = delayMillis;
	}

	@Override
	public final void run() {
		if (controller.rootLayout == null) return;

		Rect isDialogVisible = new Rect();
		controller.rootLayout.getHitRect(isDialogVisible);

		if (controller.rootLayout.getLocalVisibleRect(isDialogVisible)) {
			if (controller.rootLayout != null) {
				if (controller.getBooleanOption("rotate")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ObjectAnimator animation;
						if (controller.getBooleanOption("mraidAd")) {
							animation = ObjectAnimator.ofFloat(controller.rootLayout, "translationX", new float[]{controller.rootLayout.getWidth(), 0});
							animation.setDuration(800);
						} else {
							animation = ObjectAnimator.ofFloat(controller.rootLayout, "rotationY", new float[]{270, 360});
							animation.setDuration(1200);
						}
						animation.setInterpolator(new AccelerateDecelerateInterpolator());
						animation.addListener(new RotationAnimatorListener(controller));
						animation.start();
					}
				} else {
					controller.rootLayout.setVisibility(View.VISIBLE);
					controller.notifyShown();
				}
			}
		} else {
			// Polling continues at this fixed interval with no limit until the root is visible or
			// released.
			new Handler().postDelayed(new DelayedVisibilityCheck(controller, delayMillis), delayMillis);
		}
	}
}
