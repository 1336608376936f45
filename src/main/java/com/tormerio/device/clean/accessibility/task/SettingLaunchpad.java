/*
 * Opens a system Settings screen through a short-lived activity that then closes itself. The
 * static helpers start this activity from the application context with the target Settings Intent
 * packed into an extra. onCreate or onNewIntent hands that Intent to handleIntent, which launches
 * the target and calls finish() on every path. A Handler timer, armed in handleIntent and onResume
 * and cancelled in onPause and onDestroy, also calls finish() after timeoutSeconds.
 */
package com.tormerio.device.clean.accessibility.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BaseActivity;

public class SettingLaunchpad extends BaseActivity {

    /**
     * None of the helpers here puts the timeout extra, so the 3-second default holds unless a
     * caller adds it.
     */
    private static final String EXTRA_ACTION_INTENT = "EXTRA_ACTION_INTENT";
    private static final String EXTRA_ACTION_TIMEOUT_IN_SECOND = "EXTRA_ACTION_TIMEOUT_IN_SECOND";
    private static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    private final Runnable finishRunnable;
    private final Handler handler;
    private Intent actionIntent;
    /**
     * Multiplied by 1000L when posting, so 3 gives a 3000 ms delay in long arithmetic.
     */
    private long timeoutSeconds;

    public SettingLaunchpad() {

        // A no-argument Handler binds to the constructing thread's looper, which is the main
        // thread for a framework-created activity.
        handler = new Handler();
        finishRunnable = new FinishRunnable(this);
        timeoutSeconds = 3;
    }

    public static void openAppDetails(final String pkgName) {
        final Intent intent = new Intent(
                AppContext.getContext(), SettingLaunchpad.class
        );
        // NEW_TASK is needed to start from a non-activity context; with CLEAR_TASK any existing
        // launchpad task is cleared, so a fresh instance runs onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        final Uri packageUri = Uri.fromParts(
                "package", pkgName, null
        );
        final Intent actionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        actionIntent.setData(packageUri);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        // Only the Settings package may resolve this; if none of its activities matches, the
        // ActivityNotFoundException is caught in handleIntent.
        actionIntent.setPackage("com.android.settings");
        intent.putExtra(EXTRA_ACTION_INTENT, actionIntent);

        AppContext.getContext().startActivity(intent);
    }

    public static void openStorageSettings() {
        final Intent intent = new Intent(
                AppContext.getContext(), SettingLaunchpad.class
        );
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        final Intent actionIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        actionIntent.setPackage("com.android.settings");
        intent.putExtra(EXTRA_ACTION_INTENT, actionIntent);

        AppContext.getContext().startActivity(intent);
    }

    /**
     * The clear-task flag removes any running launchpad, and the new instance sees
     * ACTION_FINISH_ACTIVITY and finishes without opening anything.
     */
    public static void finishLaunchpad() {
        final Intent intent = new Intent(
                AppContext.getContext(), SettingLaunchpad.class
        );
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.setAction(ACTION_FINISH_ACTIVITY);
        AppContext.getContext().startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Keeps the timer from firing while another screen, such as the opened Settings page, is
        // in front.
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    public void onResume() {

        super.onResume();
        setIntent(null);
        handler.removeCallbacks(finishRunnable);
        // Each resume re-arms the timer, so coming back here leads to finish() after
        // timeoutSeconds.
        handler.postDelayed(finishRunnable, 1000L * timeoutSeconds);
    }

    @Override
    protected void onNewIntent(final Intent intent) {

        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {

        try {
            if (ACTION_FINISH_ACTIVITY.equals(intent.getAction())) {
                finish();
            } else {
                // With no extra this returns, yet the finally block still finishes the activity.
                actionIntent = intent.getParcelableExtra(EXTRA_ACTION_INTENT);
                if (actionIntent == null) {
                    return;
                }

                timeoutSeconds = intent.getLongExtra(EXTRA_ACTION_TIMEOUT_IN_SECOND, timeoutSeconds);
                // Removing first drops any earlier post, so only one pending finish uses the
                // current timeout.
                handler.removeCallbacks(finishRunnable);
                handler.postDelayed(finishRunnable, 1000L * timeoutSeconds);

                try {
                    startActivity(actionIntent);
                    overridePendingTransition(0, 0);
                } catch (final ActivityNotFoundException | SecurityException | NullPointerException e) {
                    // Settings page could not be opened; the launchpad just closes.
                }
            }
        } finally {
            // Reached after a finish action, an early return, a launch or a caught exception
            // alike; the zero transition closes without animation.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Calls finish() on the activity it was given when the Handler runs it.
     */
    final class FinishRunnable implements Runnable {

        private final SettingLaunchpad activity;

        private FinishRunnable(final SettingLaunchpad activity) {

            this.activity = activity;
        }

        @Override
        public final void run() {

            activity.finish();
        }
    }
}
