/*
 * Shows toasts from any thread by posting to the main looper. A single Toast is reused, so a new
 * message replaces the visible one instead of queuing.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void showToast(int resId) {
        showToast(resId, 0);
    }

    public static void showToast(int resId, int duration) {
        showToastOnMain(AppContext.getContext().getString(resId), duration);
    }

    public static void showToast(String text) {
        showToastOnMain(text, 0);
    }

    public static void showToastOnMain(final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The Toast is created on the first call only, so its duration sticks; later
                // durations are ignored and only the text changes.
                if (toast == null) {
                    toast = Toast.makeText(AppContext.getContext(), text, duration);
                }
                toast.setText(text);
                toast.show();
            }
        });
    }
}
