/*
 * Base activity that reports each start and stop to the session provider through SessionUtils,
 * passing whether back led to the stop. backPressed is cleared on each start and set after
 * onBackPressed runs, so a stop that follows back is reported as such.
 */
package com.priledor.style.picscollage;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

public class SessionTrackingActivity extends BaseActivity3 {
    private boolean backPressed = false;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing once the base teardown has run.
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        backPressed = false;
        SessionUtils.onActivityStart2(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionUtils.onActivityStop2(this, backPressed);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An exception from the base back handling is recorded and swallowed, and backPressed is
        // still set afterwards.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            CrashReporter2.logEvent("onBackPressedCrash");
            e.printStackTrace();
        }
        backPressed = true;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
