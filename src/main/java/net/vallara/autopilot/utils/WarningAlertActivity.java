/*
 * Shows a warning in a one-button dialog. showWarning puts the message in a Bundle under
 * "warning_message" and hands it with this class to BaseAlertActivity.launch; createDialog then
 * reads that same extra from getIntent() to fill the dialog.
 */
package net.vallara.autopilot.utils;

import android.support.v7.app.AlertDialog;

import android.content.Context;
import android.os.Bundle;

import com.priledor.style.picscollage.BaseAlertActivity;

public class WarningAlertActivity extends BaseAlertActivity {

    public static void showWarning(Context context, String message) {
        Bundle args = new Bundle();
        args.putString("warning_message",message);
        BaseAlertActivity.launch(context, WarningAlertActivity.class, args);
    }

    @Override
    public final AlertDialog createDialog() {
        String msg = getIntent().getStringExtra("warning_message");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setTitle("Autopilot Warning")
                .setPositiveButton("OK", null)
                .create();
        // Touching outside the dialog does not close it, so the user has to press OK to close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
