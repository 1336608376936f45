/*
 * Click handler for the close dialog's cancel button. It dismisses the menu's shared dialog and
 * clears the field so the next trigger builds a new one.
 */
package com.priledor.style.picscollage;

import android.view.View;

final class CloseDialogCancelListener implements View.OnClickListener {
    final AssistiveKeyMenu menu;

    CloseDialogCancelListener(AssistiveKeyMenu menu) {
        this.menu = menu;
    }
    @Override
    public void onClick(View view) {
        if (menu.closeDialog == null) {
            return;
        }
        DialogUtils.dismiss(menu.closeDialog);
        menu.closeDialog = null;
    }
}
