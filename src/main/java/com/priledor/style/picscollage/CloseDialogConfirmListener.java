/*
 * Click handler for the close dialog's confirm button. It dismisses and clears the shared dialog,
 * persists the user's choice to turn the assistive key off, detaches the manager and logs the
 * event.
 */
package com.priledor.style.picscollage;

import android.view.View;

final class CloseDialogConfirmListener implements View.OnClickListener {
    final AssistiveKeyMenu menu;

    CloseDialogConfirmListener(AssistiveKeyMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        if (menu.closeDialog == null) {
            return;
        }
        DialogUtils.dismiss(menu.closeDialog);
        menu.closeDialog = null;
        AssistiveKeySettings.setAssistiveEnabled(false);
        AssistiveKeyManager.getInstance().detach();

        // The show count is rounded up to a multiple of 50 before logging, so 73 is reported as
        // 100.
        EventTracker.logEvent("AssistiveKey_turnoff",
                "from", "close button",
                "count", String.valueOf(AssistiveKeyMenu.roundUpToMultiple(SettingsStore.getInstance().getInt("spkey_assistive_showed_count", 0), 50L)));
        if (AssistiveKeyManager.systemStyle) {
            EventTracker.logTopicEvent("topic-1539150051383-735", "assistivekey_close_disable_click");
        }
    }
}
