package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rate alert's dialog: a title, a message and a row of buttons, laid out in code. Subclasses
 * add their buttons; each button runs its action, then its listener, then closes the dialog.
 */
public class BaseAlertDialog extends AppCompatDialog {
    protected final Activity activity;
    private final LinearLayout buttons;

    public BaseAlertDialog(Activity activity, int titleRes, int messageRes) {
        super(activity);
        this.activity = activity;
        int padding = DisplayUtils2.dp(20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        if (titleRes != 0) {
            TextView title = new TextView(activity);
            title.setText(titleRes);
            title.setTextSize(18);
            content.addView(title);
        }
        TextView message = new TextView(activity);
        message.setText(messageRes);
        message.setPadding(0, padding / 2, 0, padding / 2);
        content.addView(message);
        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(buttons);
        setContentView(content);
    }

    /** Adds a button that runs action, then tells listener, then closes the dialog. */
    protected final Button addButton(int textRes, final Runnable action, final View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(textRes);
        button.setOnClickListener(v -> {
            if (action != null) {
                action.run();
            }
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        buttons.addView(button);
        return button;
    }

    /** Opens this app's page in the store app, or in the browser when there is no store app. */
    protected final void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
