package com.tormerio.feature.applock.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A small dialog drawn in a window above the lock page. confirmed tells whether it is attached to
 * the window manager (the owner marks it after addView and unmarks it after removal).
 */
public class LockPageAboveDialogView extends LinearLayout {

    public interface DialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public final AtomicBoolean confirmed = new AtomicBoolean();

    public LockPageAboveDialogView(Context context) {
        super(context);
    }

    public LockPageAboveDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the dialog; a null title or negative text hides that part. */
    public void bindDialog(String title, String content, String positiveText, String negativeText, final DialogListener listener) {
        TextView titleView = (TextView) findViewById(R.id.above_lock_page_dialog_title);
        TextView contentView = (TextView) findViewById(R.id.above_lock_page_dialog_content);
        TextView positiveView = (TextView) findViewById(R.id.above_lock_page_dialog_positive);
        TextView negativeView = (TextView) findViewById(R.id.above_lock_page_dialog_negative);
        titleView.setVisibility(title == null ? GONE : VISIBLE);
        titleView.setText(title);
        contentView.setText(content);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        negativeView.setVisibility(negativeText == null ? GONE : VISIBLE);
        negativeView.setText(negativeText);
        negativeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    public void markConfirmed() {
        confirmed.set(true);
    }

    public void markUnconfirmed() {
        confirmed.set(false);
    }
}
