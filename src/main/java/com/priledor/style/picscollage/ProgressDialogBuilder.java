package com.priledor.style.picscollage;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: an optional spinner beside a message.
 */
public final class ProgressDialogBuilder {

    private ProgressDialogBuilder() {
    }

    public static final class Builder {
        private final Context context;
        private CharSequence message;
        private boolean spinner;
        private boolean dim = true;
        private boolean title = true;
        private boolean indeterminate;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder showSpinner() {
            spinner = true;
            return this;
        }

        public Builder hideDim() {
            dim = false;
            return this;
        }

        public Builder hideTitle() {
            title = false;
            return this;
        }

        public Builder setIndeterminate() {
            indeterminate = true;
            return this;
        }

        public Builder disableCancel() {
            cancelable = false;
            return this;
        }

        public Dialog build() {
            Dialog dialog = new Dialog(context);
            if (!title) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            if (spinner) {
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(indeterminate);
                content.addView(progressBar);
            }
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(padding, 0, 0, 0);
            content.addView(messageView);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            if (!dim && dialog.getWindow() != null) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
