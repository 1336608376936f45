/*
 * Runs when the menu view's closing animation finishes. It switches the ad drawer's ad if a drawer
 * still exists, then notifies the dismiss callback only when the notify flag was set.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.assistivekey.view.AssistiveKeyMenuView;

public final class DrawerCloseListener implements AssistiveKeyMenuView.OnAnimationEndListener {
    final AssistiveKeyMenu menu;
    final boolean notify;
    final AssistiveKeyMenu.DismissCallback callback;

    public DrawerCloseListener(AssistiveKeyMenu menu, boolean notify, AssistiveKeyMenu.DismissCallback callback) {
        this.menu = menu;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public void onFinished() {
        if (menu.drawer != null) {
            menu.drawer.switchAdInitiative();
        }
        // With notify false, the callback is skipped even when one is given.
        if (notify && callback != null) {
            callback.onDismissed();
        }
    }
}
