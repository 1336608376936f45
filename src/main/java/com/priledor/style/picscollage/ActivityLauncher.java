/*
 * Starts an activity from any Context, adding the new-task flag when the context is not an
 * Activity, and turns a failed start into a short toast and an error log instead of an uncaught
 * exception. The toast is posted through MainThreadUtils rather than shown directly.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ActivityLauncher {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // The message is read before posting, so the Runnable only captures a final string.
            final String toastMsg = AppContext.getContext().getString(GameRes.StringRes.setting_device_not_support_message);
            MainThreadUtils.post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(AppContext.getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            });
            Logger.error("StartActivity", "Cannot start activity: ".concat(String.valueOf(intent)));
        }
    }
}
