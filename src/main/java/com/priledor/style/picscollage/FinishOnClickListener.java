/*
 * Click listener that finishes the Activity given at construction, whichever view was clicked.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.view.View;

public final class FinishOnClickListener implements View.OnClickListener {
    final Activity activity;

    public FinishOnClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
