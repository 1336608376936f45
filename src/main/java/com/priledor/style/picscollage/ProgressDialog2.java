package com.priledor.style.picscollage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog for a long task (a download, moving photos): an icon, a title, a text, a
 * progress bar from 0 to 100 and a line for the connection state. The dismiss listener hears
 * whether the user closed it and whether the task was cancelled.
 */
public class ProgressDialog2 extends Dialog {

    public interface DismissListener {
        void onDismiss(boolean userDismiss, boolean userCancelled);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView textView;
    private final TextView stateView;
    private final ProgressBar progressBar;
    private DismissListener dismissListener;
    private boolean userDismiss = true;
    private int progress;

    public ProgressDialog2(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setId(R.id.adt);
        titleView = new TextView(context);
        textView = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        stateView = new TextView(context);
        stateView.setVisibility(View.GONE);
        int iconSize = padding * 4;
        root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        root.addView(titleView);
        root.addView(textView);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(stateView);
        setContentView(root);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(d -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(userDismiss, progress < 100);
            }
        });
    }

    /** Sets what the dialog shows and who hears when it closes. The ad placement is not used. */
    public void configure(Drawable icon, String text, String title, String adPlacement,
                          DismissListener listener) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        textView.setText(text);
        titleView.setText(title);
        dismissListener = listener;
    }

    public void setIconImageVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setLoadingTextSize(float sizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setConnectionStateText(String text) {
        stateView.setText(text);
        stateView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** Shows the dialog from 0 if it is not on screen yet. */
    public void start() {
        setProgress(0);
        if (!isShowing()) {
            show();
        }
    }

    /** Progress in percent; at 100 the task is done and the dialog closes itself. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(this.progress);
        if (this.progress == 100 && isShowing()) {
            userDismiss = false;
            dismiss();
        }
    }

    public int getProgress() {
        return progress;
    }
}
