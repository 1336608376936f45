/*
 * Puts a lock screen in front of a subclass activity once per session when an app-lock password is
 * set. Each onStart compares the current session id with a static last-checked id shared by all
 * instances. If they differ, it either uses up a one-time skip or starts SelfLockActivity with
 * request code 2. An OK result records the session as checked, and a cancel finishes the activity.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

@SuppressLint("Registered")
public class LockCheckActivity extends BaseAppLockActivity {
    /**
     * Session id at which the passcode was last checked
     */
    private static int lastCheckedId = -1;

    /**
     * True while the activity is started
     */
    protected boolean started;

    /**
     * True if the lock check should be skipped on the next onStart
     */
    protected boolean skipCheck;

    /**
     * True while waiting for the lock screen to be passed
     */
    protected boolean awaitingUnlock;

    /**
     * Lets other code mark a session as already checked, so onStart does not show the lock screen
     * for it.
     */
    public static void setLastCheckedId(int id) {
        lastCheckedId = id;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // lastCheckedId starts at -1, so the first onStart with a password set shows the lock
        // unless the current session id is itself -1.
        if (FrameworkSessionHelper.getCurrentSessionId() != lastCheckedId && AppLockProvider.isPasswordAlreadySet()) {

            // A skip counts as a check: the session is recorded, so later starts in the same
            // session do not lock either.
            if (skipCheck) {
                skipCheck = false;
                lastCheckedId = FrameworkSessionHelper.getCurrentSessionId();
            } else {
                Intent intent = new Intent(this, SelfLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Two launch flags are copied from this activity's own intent to the lock screen,
                // each only when it is true.
                if (getIntent().getBooleanExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", false)) {
                    intent.putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true);
                }
                if (getIntent().getBooleanExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", false)) {
                    intent.putExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", true);
                }

                // Request code 2 identifies the lock screen result
                startActivityForResult(intent, 2);
                awaitingUnlock = true;
                EventTracker.logEvent("AppLock_PageUnlock_OnMAX_Viewed");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Passcode checked.
                lastCheckedId = FrameworkSessionHelper.getCurrentSessionId();
                awaitingUnlock = false;
            } else if (resultCode == Activity.RESULT_CANCELED) {

                // Leaving the lock screen without unlocking closes the protected activity; other
                // result codes leave it open and the session unchecked.
                finish();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        started = false;
        awaitingUnlock = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets a one-time skip, used up by the next onStart that would otherwise show the lock.
     */
    protected final void dismissDialog() {
        skipCheck = true;
    }


}
