package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message, shown while something loads. */
public final class LoadingDialog extends AppCompatDialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding / 2, 0, 0, 0);
        content.addView(text);
        dialog.setContentView(content);
        return dialog;
    }
}
