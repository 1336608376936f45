/*
 * Shows short toast text through one shared Toast, created on first run with its message centered
 * when that view is found.
 */
package com.priledor.style.picscollage;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final String text;
    final int duration;

    ToastRunnable(String text) {
        this.text = text;
        this.duration = Toast.LENGTH_SHORT;
    }

    @Override
    public void run() {
        if(ToastHelper.sharedToast == null) {
            ToastHelper.sharedToast = Toast.makeText(AppContext.getContext(), text, duration);
            TextView message = (TextView) ToastHelper.sharedToast.getView().findViewById(android.R.id.message);
            if(message != null) {
                message.setGravity(Gravity.CENTER);
            }
        }
        // A reused toast still holds the previous text, so the current text is set on every run.
        ToastHelper.sharedToast.setText(text);
        try {
            // If showing fails, only the stack trace is printed.
            ToastHelper.sharedToast.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
