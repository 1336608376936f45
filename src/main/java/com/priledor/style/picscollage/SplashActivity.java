/*
 * A short-lived full-screen activity that asks the window to dismiss the keyguard and then closes
 * itself. startIfNeeded launches it only when LockerUtils reports that the keyguard should be
 * dismissed. onCreate waits for the first pre-draw pass and then schedules finish through the
 * handler.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
    private Handler handler = new Handler();
    private Runnable finishRunnable = new Runnable() {
        @Override
        public final void run() {
            finish();
        }
    };
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags must be added in onCreate, before the first frame is drawn, so the window
        // shows full-screen and the system can dismiss the keyguard when it appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Removing the listener first means the finish is scheduled only once, even though
                // pre-draw runs before every frame.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                // When the keyguard still needs dismissing, the activity stays for 1000 ms.
                // Otherwise it finishes on the handler's next turn.
                handler.postDelayed(finishRunnable, LockerUtils.shouldDismissKeyguard(SplashActivity.this, false) ? 1000 : 0);

                // Returning true lets the current frame draw, so the window actually appears
                // before it finishes.
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static void startIfNeeded(Context context) {
        if (LockerUtils.shouldDismissKeyguard(context, false)) {
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK is required because the given context need not be an Activity, for example
            // a service or a receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
