package com.priledor.style.picscollage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Run once the full-screen ad's body text is laid out: a body that needs more than three lines is
 * cut to three with an ellipsis, and a body with no text leaves the container's body slot hidden.
 */
public final class BodyTextLayoutRunnable implements Runnable {
    private static final int MAX_LINES = 3;
    private final TextView textView;
    private final NativeAdContainer container;

    public BodyTextLayoutRunnable(TextView textView, NativeAdContainer container) {
        this.textView = textView;
        this.container = container;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(textView.getText())) {
            if (container.getAdBodyView() != null) {
                container.getAdBodyView().setVisibility(View.GONE);
            }
            return;
        }
        if (textView.getLineCount() > MAX_LINES) {
            textView.setMaxLines(MAX_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
