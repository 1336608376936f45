package net.vallara.autopilot.utils;

import android.content.Context;
import android.os.Bundle;

import com.priledor.style.picscollage.AlertDialogCompat;
import com.priledor.style.picscollage.BaseAlertActivity;

public class WarningAlertActivity extends BaseAlertActivity {

    public static void showWarning(Context context, String message) {
        Bundle args = new Bundle();
        args.putString("warning_message",message);
        BaseAlertActivity.launch(context, WarningAlertActivity.class, args);
    }

    @Override
    public final AlertDialogCompat createDialog() {
        String msg = getIntent().getStringExtra("warning_message");
        AlertDialogCompat dialog = new AlertDialogCompat.Builder(this)
                .setMessage(msg)
                .setTitle("Autopilot Warning")
                .setPositiveButton("OK", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
