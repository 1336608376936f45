/*
 * Shows a modal alert with a title and a message, in one of two layouts chosen by dialogType. Both
 * layouts reveal the bottom button area and turn off cancel-on-outside-touch. Type 0 labels the
 * big button with the OK string. Type 1 labels it with the enable-permission string and starts its
 * flash. Title, message and type are read only in onCreate, so changing them after the dialog is
 * built does not update what is shown.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public final class PermissionAlertDialog extends AlertDialog {
    private String message;
    private String title;

    interface DialogCallback {
    }

    private PermissionAlertDialog.DialogCallback listener;

    /**
     * Selects the branch in onCreate: only 0 and 1 are handled. Any other value leaves the bottom
     * button area as the layout defines it and attaches no click handlers.
     */
    private int dialogType;

    protected PermissionAlertDialog() {
        super(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(AppResources3.LayoutRes.permission_alert_dialog_layout);

        TextView titleTV = (TextView) findViewById(AppResources3.ViewIds.title);
        titleTV.setText(title);

        TextView message = (TextView) findViewById(AppResources3.ViewIds.alert_message);
        message.setText(this.message);

        switch (dialogType) {
            case 0:
                // Outside taps must not dismiss the dialog; with the back key also swallowed, the
                // dialog stays open until it is closed from code.
                setCanceledOnTouchOutside(false);
                findViewById(AppResources3.ViewIds.bottom_button_area).setVisibility(View.VISIBLE);

                FlashButton button = (FlashButton) findViewById(AppResources3.ViewIds.big_enable_button);
                button.setText(getContext().getString(AppResources3.StringRes.ok));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            PermissionAlertDialog.DialogCallback l = listener;
                        }
                    }
                });


                findViewById(AppResources3.ViewIds.alert_x_close_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionAlertDialog.DialogCallback l = listener;
                    }
                });
                break;
            case 1:
                setCanceledOnTouchOutside(false);
                findViewById(AppResources3.ViewIds.bottom_button_area).setVisibility(View.VISIBLE);

                // Same button as in type 0, but it gets the enable-permission label and a repeat
                // count that is set before startFlash is called.
                FlashButton mBigEnableButton = (FlashButton) findViewById(AppResources3.ViewIds.big_enable_button);
                mBigEnableButton.setText(getContext().getString(AppResources3.StringRes.permission_enable));
                mBigEnableButton.setRepeatCount(5);
                mBigEnableButton.startFlash();
                mBigEnableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionAlertDialog.DialogCallback l = listener;
                    }
                });

                findViewById(AppResources3.ViewIds.alert_x_close_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionAlertDialog.DialogCallback l = listener;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Overriding without calling super means the back key never dismisses this dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
