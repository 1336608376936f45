/*
 * Re-enables touch on the menu by clearing touchLocked when an animation ends or is cancelled. The
 * optional OnAnimationEndListener is told in onAnimationEnd, which Android also calls after a
 * cancel, so a cancelled animation notifies it too.
 */
package com.tormerio.feature.assistivekey.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ItemAnimationListener extends AnimatorListenerAdapter {
	final AssistiveKeyMenuView view;
	final AssistiveKeyMenuView.OnAnimationEndListener listener;
	
	public ItemAnimationListener(AssistiveKeyMenuView view, AssistiveKeyMenuView.OnAnimationEndListener listener){
		this.view = view;
		this.listener = listener;
	}
	
	 @Override  
     public void onAnimationEnd(Animator animation) {  
		super.onAnimationEnd(animation);
		view.touchLocked = false;
		if(listener != null){
			listener.onFinished();
		}
     }  
     
     @Override  
     public void onAnimationCancel(Animator animation) {  
		 super.onAnimationCancel(animation);
		 view.touchLocked = false;
     }  
}
