/*
 * Shows a confirm dialog for a clean action whose clean button stays disabled through a short
 * countdown. onCreate inflates the layout, makes cancel only dismiss, and makes clean call the
 * listener and then dismiss. It then disables clean and posts the first delayed message. The
 * handler relabels the button each second until it enables it. Callers set the package-visible
 * listener before the user confirms.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public final class CleanConfirmDialog extends AppCompatDialog {
    OnCleanConfirmListener listener;
    private Button cleanButton;
    // Counts down once per second and enables the clean button when it reaches zero
    private Handler countdownHandler = new Handler() {
        // Counts the seconds still to show after the initial "(3s)" label: tick one shows "(2s)"
        // and leaves 1, tick two shows "(1s)" and leaves 0, and tick three enables the button, so
        // it unlocks about three seconds after onCreate.
        private int remaining = 2;

        @Override
        public final void handleMessage(final Message message) {
            if (message.what == 1) {
                if (remaining > 0) {
                    // The next tick is queued only while seconds remain, so the chain stops on its
                    // own once the button is enabled.
                    countdownHandler.sendEmptyMessageDelayed(1, 1000L);
                    cleanButton.setText(getContext().getResources().getString(AppResources.StringRes.clean_uppercase) + "(" + remaining + "s)");
                    --remaining;
                } else {
                    cleanButton.setClickable(true);
                    cleanButton.setBackgroundResource(AppResources.DrawableRes.whats_app_clean_red_button);
                    cleanButton.setText(getContext().getString(AppResources.StringRes.clean_uppercase));
                }
            }
        }
    };

    public CleanConfirmDialog(final Context context) {
        super(context);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(AppResources.LayoutRes.whats_app_dialog_clean);
        getWindow().setBackgroundDrawable(null);

        ((Button) findViewById(AppResources.IdRes.whats_app_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                dismiss();
            }
        });
        cleanButton = (Button) findViewById(AppResources.IdRes.whats_app_clean);
        cleanButton.setText(getContext().getString(AppResources.StringRes.clean_uppercase) + "(3s)");
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // This must come after setOnClickListener, because setting a click listener makes a View
        // clickable again.
        cleanButton.setClickable(false);
        countdownHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    public interface OnCleanConfirmListener {
        void onConfirm();
    }
}
