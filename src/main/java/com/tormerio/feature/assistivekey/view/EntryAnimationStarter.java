/*
 * Starts the given menu's entryAnimator when run; that animator must already be assigned.
 */
package com.tormerio.feature.assistivekey.view;

public final class EntryAnimationStarter implements Runnable {
	final AssistiveKeyMenuView menu;
	
	public EntryAnimationStarter(AssistiveKeyMenuView menu){
		this.menu = menu;
	}
	
	@Override
	public void run() {
		menu.entryAnimator.start();
	}
	
}
