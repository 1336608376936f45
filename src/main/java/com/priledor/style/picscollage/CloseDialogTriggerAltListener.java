/*
 * Builds the menu's shared close-confirmation dialog on first tap and shows it. Later taps reuse
 * the same dialog until a cancel or confirm handler clears the field. The dialog's window type is
 * set so it can appear over other apps from an application context. Its buttons are wired to the
 * cancel and confirm listeners.
 */
package com.priledor.style.picscollage;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public final class CloseDialogTriggerAltListener implements View.OnClickListener {
    final AssistiveKeyMenu menu;

    public CloseDialogTriggerAltListener(AssistiveKeyMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {

        if (menu.closeDialog == null) {
            menu.closeDialog = new Dialog(AppContext.getContext(),
                    AppResources3.StyleRes.dialog);
            menu.closeDialog.setContentView(AppResources3.LayoutRes.charging_module_alert_close_charge_screen);
            int windowType;
            // O and later take TYPE_APPLICATION_OVERLAY. From KitKat up to but not including N_MR1
            // a toast window is used, except for one manufacturer matched by Build.MANUFACTURER,
            // which gets TYPE_PHONE. All other releases use TYPE_PHONE.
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

            // The two buttons receive the same selector helper with its two dimension arguments
            // swapped: 0 and 8dp for cancel, 8dp and 0 for close.
            cancelButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(0.0F,
                    DisplayUtils.dpToPx(8)));
            closeButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(
                    DisplayUtils.dpToPx(8), 0.0F));
        }
        DialogUtils.show(menu.closeDialog);
    }
}
