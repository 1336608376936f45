package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A feature prompt: an optional picture or icon, a title, a message, the positive button and,
 * unless singleButton() was asked for, a negative one that closes the prompt. It is laid out in
 * code. The positive button runs its listener, and closes the prompt only when autoDismiss() was
 * asked for. The prompt can be cancelled with back or outside taps only when cancelable() was.
 */
public final class ConfirmDialog {
    private final AppCompatDialog dialog;
    private final Activity activity;

    ConfirmDialog(final Builder builder) {
        final Params params = builder.params;
        final Activity activity = builder.activity;
        this.activity = activity;
        dialog = new AppCompatDialog(activity);
        dialog.setCancelable(params.cancelable);
        dialog.setCanceledOnTouchOutside(params.cancelable);
        int padding = DisplayUtils2.dp(20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        if (params.imageRes != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(params.imageRes);
            image.setAdjustViewBounds(true);
            content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (params.iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(params.iconRes);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils2.dp(48), DisplayUtils2.dp(48));
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            content.addView(icon, iconParams);
        }
        if (params.title != null) {
            TextView title = new TextView(activity);
            title.setText(params.title);
            title.setTextSize(18);
            title.setPadding(0, padding / 2, 0, 0);
            content.addView(title);
        }
        if (params.message != null) {
            TextView message = new TextView(activity);
            message.setText(params.message);
            message.setPadding(0, padding / 2, 0, padding / 2);
            content.addView(message);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (!params.singleButton) {
            Button negative = new Button(activity);
            negative.setText(params.negativeButtonText != null ? params.negativeButtonText : activity.getString(android.R.string.cancel));
            negative.setOnClickListener(v -> {
                if (params.negativeButtonListener != null) {
                    params.negativeButtonListener.onClick(v);
                }
                dialog.dismiss();
            });
            buttons.addView(negative);
        }
        Button positive = new Button(activity);
        positive.setText(params.positiveButtonText);
        positive.setOnClickListener(v -> {
            if (params.positiveButtonListener != null) {
                params.positiveButtonListener.onClick(v);
            }
            if (params.autoDismiss) {
                dialog.dismiss();
            }
        });
        buttons.addView(positive);
        content.addView(buttons);
        dialog.setContentView(content);
        if (params.dismissListener != null) {
            dialog.setOnDismissListener(params.dismissListener);
        }
    }

    public ConfirmDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /** Shows the prompt, unless its activity is already finishing. */
    public ConfirmDialog show() {
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return this;
    }

    public static final class Params {
        public CharSequence title;
        public CharSequence message;
        public int imageRes;
        public int iconRes;
        public CharSequence positiveButtonText;
        public View.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public View.OnClickListener negativeButtonListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable;
        public boolean singleButton;
        public boolean autoDismiss;
    }

    public static final class Builder {
        final Activity activity;
        public final Params params = new Params();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /** A picture across the top of the prompt. */
        public Builder setImage(int imageRes) {
            params.imageRes = imageRes;
            return this;
        }

        /** A small icon above the title. */
        public Builder setIcon(int iconRes) {
            params.iconRes = iconRes;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public Builder cancelable() {
            params.cancelable = true;
            return this;
        }

        public Builder singleButton() {
            params.singleButton = true;
            return this;
        }

        public Builder autoDismiss() {
            params.autoDismiss = true;
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        public ConfirmDialog show() {
            return build().show();
        }
    }
}
