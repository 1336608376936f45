/*
 * Shows a guide dialog that can only be closed through its buttons, because touches outside and
 * the back key are ignored. The close and leave buttons dismiss it and then run the optional
 * callback, while the lock-apps button only dismisses it and logs a click. Each start of the
 * dialog logs a view event.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Lock leave guide dialog
 */
public final class LockLeaveGuideDialog extends AlertDialog {

    private Runnable dismissListener;

    public LockLeaveGuideDialog(Context context, Runnable dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_leave_guide);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.close_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.run();
                }
            }
        });

        findViewById(R.id.dialog_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.run();
                }
            }
        });

        // Unlike the other two buttons, this one does not run dismissListener.
        findViewById(R.id.dialog_lock_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTracker.logEvent("AppLock_AlertPageGuideBack_BtnLock_Clicked");
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back consumes both its down and up events, so the back key
                // cannot cancel the dialog. Other keys are handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.logEvent("AppLock_AlertPageGuideBack_Viewed");
    }
}
