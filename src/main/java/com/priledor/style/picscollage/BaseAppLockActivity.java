/*
 * Runs a password screen for a result and turns its outcome into stored callbacks. requestPassword
 * keeps a success callback, clears the others and launches PasswordSetActivity2 with request code
 * 1. onActivityResult then runs the success or cancel callback. When the screen asks for a retry,
 * it offers to relaunch with the same extras and request code. onResume runs the resume callback
 * once a password is set, or the fail callback otherwise.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.support.v4.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

@SuppressLint("Registered")
public class BaseAppLockActivity extends BaseActivity2 {

    /**
     * Callbacks for the pending password request, held in instance fields, so only one request is
     * tracked at a time and a new requestPassword call replaces all four.
     */
    private Runnable successCallback;
    private Runnable failCallback;
    private Runnable resumeCallback;
    private Runnable cancelCallback;

    @Override
    public final int getThemeResId() {
        return R.style.AppTheme_AppLock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The resume callback runs only when a password now exists, otherwise the fail callback
        // runs; both are cleared in either branch so neither fires on a later resume.
        if (resumeCallback != null && AppLockProvider.isPasswordAlreadySet()) {
            resumeCallback.run();
            resumeCallback = null;
            failCallback = null;
        } else {
            if (failCallback != null) {
                failCallback.run();
                resumeCallback = null;
                failCallback = null;
            }
        }
    }


    /**
     * Only the given success callback is kept, so callbacks left from an earlier request cannot
     * fire; the retry flag is false, so a non-OK result takes the cancel path instead of the retry
     * dialog.
     */
    public final void requestPassword(Runnable callback) {
        this.successCallback = callback;
        this.resumeCallback = null;
        this.cancelCallback = null;
        this.failCallback = null;
        startPasswordActivity(false, null, 1);
    }

    @Override
    public final void applyToolbarColor() {
        StatusBarUtil.setStatusBarColor3(this, ContextCompat.getColor(this, R.color.app_lock_gradual_incline_background_end_color));
    }


    /**
     * Reuses the given extras when relaunching so the screen gets the same input; a null bundle
     * becomes an empty one before the retry flag is added, and actionId becomes the request code.
     */
    private void startPasswordActivity(final boolean retryIfPasswordIsNotSet, Bundle extras, final int actionId) {
        Intent intent = new Intent(BaseAppLockActivity.this, PasswordSetActivity2.class);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("INTENT_EXTRA_RETRY_IF_NOT_SET_PASSWORD", retryIfPasswordIsNotSet);
        intent.putExtras(extras);
        startActivityForResult(intent, actionId);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose data carries the password-screen marker are handled; the request code
        // is not checked, so any result with that marker lands here.
        if (data != null && data.getBooleanExtra("INTENT_EXTRA_RESULT_FROM_PASSWORD_SET", false)) {
            if (Activity.RESULT_OK == resultCode) {
                if (successCallback != null) {
                    successCallback.run();
                }

                // On success the success callback stays in place while cancel and fail are
                // dropped.
                cancelCallback = null;
                failCallback = null;
            } else {
                // The retry flag is read from the returned data, not from the arguments used at
                // launch.
                final boolean retryIfPasswordIsNotSet = data.getBooleanExtra("INTENT_EXTRA_RETRY_IF_NOT_SET_PASSWORD", false);
                if (!retryIfPasswordIsNotSet) {
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                    cancelCallback = null;
                    successCallback = null;
                    resumeCallback = null;
                } else {
                    DialogUtils.show(new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_fragment_need_draw_pattern_message))
                            .setPositiveButton(getString(R.string.dialog_fragment_need_draw_pattern_ok_button_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Relaunches with the returned extras and the original request
                                    // code, so the next result comes back through this method with
                                    // the same retry flag.
                                    startPasswordActivity(retryIfPasswordIsNotSet, data.getExtras(), requestCode);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.dialog_fragment_need_draw_pattern_cancel_button_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the retry counts as both a cancel and a failure,
                                    // after which all four callbacks are cleared.
                                    if (cancelCallback != null) {
                                        cancelCallback.run();
                                    }
                                    if (failCallback != null) {
                                        failCallback.run();
                                    }

                                    cancelCallback = null;
                                    failCallback = null;
                                    successCallback = null;
                                    resumeCallback = null;

                                    dialog.dismiss();
                                }
                            })
                            .create());
                }
            }

        }
    }
}
