/*
 * A dialog that shows the progress layout over a transparent window background; the similar-photos
 * screen shows it while a deletion runs.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public final class ProgressDialog extends AppCompatDialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_manager_progress);
        // getWindow can return null, so the background is cleared only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
