/*
 * Shows the menu's close-confirmation dialog. The dialog is built and wired on the first tap only,
 * then kept in menu.closeDialog and reused until a cancel or confirm handler sets the field back
 * to null. Its window type is chosen per release so it can appear outside an activity, and its two
 * buttons are bound to the cancel and confirm listeners.
 */
package com.priledor.style.picscollage;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public final class CloseDialogTriggerListener implements View.OnClickListener {
    final AssistiveKeyMenu menu;

    public CloseDialogTriggerListener(AssistiveKeyMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {

        if (menu.closeDialog == null) {
            menu.closeDialog = new Dialog(AppContext.getContext(),
                    AppResources3.StyleRes.dialog);
            menu.closeDialog.setContentView(AppResources3.LayoutRes.charging_module_alert_close_charge_screen);
            int windowType;
            // Picks the overlay window type by release: O and later use TYPE_APPLICATION_OVERLAY.
            // KitKat through the release before N_MR1 use a toast window, or TYPE_PHONE for one
            // manufacturer named in Build.MANUFACTURER. Anything else uses TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    windowType = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }
            menu.closeDialog.getWindow().setType(windowType);

            TextView titleTextView = ((TextView) menu.closeDialog.findViewById(
                    AppResources3.ViewIds.close_alert_title));
            titleTextView.setText(AppResources3.StringRes.disable_assistive_alert_title);
            TextView msgTextView = ((TextView) menu.closeDialog.findViewById(
                    AppResources3.ViewIds.close_alert_msg));
            msgTextView.setText(AppResources3.StringRes.disable_assistive_alert_msg);
            View cancelButton = menu.closeDialog.findViewById(AppResources3.ViewIds.alert_cancel);
            View closeButton = menu.closeDialog.findViewById(AppResources3.ViewIds.alert_close);
            cancelButton.setOnClickListener(new CloseDialogCancelListener(menu));
            closeButton.setOnClickListener(new CloseDialogConfirmListener(menu));

            // The selector helper gets mirrored dimension arguments for the two buttons: 0 and 8dp
            // for cancel, 8dp and 0 for close.
            cancelButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(0.0F,
                    DisplayUtils.dpToPx(8)));
            closeButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(
                    DisplayUtils.dpToPx(8), 0.0F));
        }
        DialogUtils.show(menu.closeDialog);
    }
}
