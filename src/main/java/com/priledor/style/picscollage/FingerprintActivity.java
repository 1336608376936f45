/*
 * Starts a transient activity in a new, cleared task that asks the lock screen's fingerprint view
 * to resume authenticating, then closes itself. A static flag records whether onCreate has run
 * since the last start request, and a static field holds the live instance. startFingerprint2
 * tells the lock controller to ignore foreground changes, and onStop turns that off again.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;

import com.tormerio.feature.applock.lockscreen.LockAppView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Short-lived activity that restarts fingerprint listening on the lock screen and finishes itself.
 */
public class FingerprintActivity extends BaseActivity2 {

    private static FingerprintActivity currentActivity;
    /**
     * Set to false by startFingerprint2 and to true by onCreate; nothing else in this class
     * changes it.
     */
    private static AtomicBoolean fingerprintShowing = new AtomicBoolean(false);

    /**
     * Reports whether onCreate has run since the last startFingerprint2 call.
     */
    public static boolean dismissDialog() {
        if (fingerprintShowing.get()) {
            return true;
        }
        return false;
    }

    public static void startFingerprint2() {
        Logger.debug("LockLog.FPActivity", "FingerprintActivity startFingerprint()");
        fingerprintShowing.set(false);
        Intent intent = new Intent(AppContext.getContext(), FingerprintActivity.class);
        // NEW_TASK is needed because the start comes from the application context; CLEAR_TASK
        // clears that task before launching, and NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            AppContext.getContext().startActivity(intent);
            Logger.debug("LockLog.FPActivity", "FingerprintActivity startFingerprint() startActivity()");
            // Reached only if startActivity did not throw; onStop resets it.
            AppLockController.getInstance().setShouldIgnoreTopChange(true);
        } catch (Exception e) {
            if (AppContext.debuggable) {
                throw e; // We want this to crash at debug mode.
            } else {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onCreate() Start!");
        fingerprintShowing.set(true);
        currentActivity = this;
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onCreate() End!");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLockConfig config = AppLockConfig.getInstance();
        if (config.floatWindowProcessor != null) {
            LockAppView lockAppView = config.floatWindowProcessor.lockAppView;
            // The lock view is dereferenced whenever a processor exists; only its fingerprint view
            // is checked for null.
            if (lockAppView.fingerprintView != null) {
                lockAppView.fingerprintView.startFingerAuthenticate2();
            }
        }

        // currentActivity was set to this instance in onCreate, so the activity finishes right
        // after starting authentication.
        if (FingerprintActivity.currentActivity != null) {
            FingerprintActivity.currentActivity.finish();
        }

        Logger.debug("LockLog.FPActivity", "FingerprintActivity onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLockController.getInstance().setShouldIgnoreTopChange(false);
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("LockLog.FPActivity", "FingerprintActivity onDestroy()");
        // Clears the static reference so the destroyed instance is not kept.
        currentActivity = null;
    }

}
