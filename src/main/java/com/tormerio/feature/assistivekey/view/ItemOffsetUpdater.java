/*
 * Each frame, sets the sub-menu's start offset to the animated value and requests a layout so it
 * moves; the cast needs an animator that yields Integers, such as one from ValueAnimator.ofInt.
 */
package com.tormerio.feature.assistivekey.view;

import android.animation.ValueAnimator;

import com.priledor.style.picscollage.CircularMenuView;

public final class ItemOffsetUpdater implements ValueAnimator.AnimatorUpdateListener{
	final AssistiveKeyMenuView view;
	final CircularMenuView menuView;
	
	public ItemOffsetUpdater(AssistiveKeyMenuView view, CircularMenuView menuView){
		this.view = view;
		this.menuView = menuView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int i = (Integer) animation.getAnimatedValue();
		menuView.setStartOffsetAngle(i);
		menuView.requestLayout();
	}
}
