/*
 * Closes the editor and menu when Home or Recents is pressed, then brings back the floating ball,
 * the same way for both keys.
 */
package com.priledor.style.picscollage;

public final class MenuHideListener implements HomeKeyWatcher.HomeKeyListener {
    final AssistiveKeyMenu menu;

    public MenuHideListener(AssistiveKeyMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onHomeKeyPressed() {
        menu.dismissAll();
        AssistiveKeyManager.getInstance().showBallView(true);
    }

    @Override
    public void onRecentAppsPressed() {
        menu.dismissAll();
        AssistiveKeyManager.getInstance().showBallView(true);
    }
}
