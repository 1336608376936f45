/*
 * Click handler that hides the view it was built with and then finishes the activity it was built
 * with.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.view.View;

public final class HideViewAndFinishOnClickListener implements View.OnClickListener {
    final View view;
    final Activity activity;

    public HideViewAndFinishOnClickListener(View v, Activity a) {
        this.view = v;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        // A null view is skipped, and the activity still finishes.
        JunkCleanUtils.hideView(view);
        activity.finish();
    }
}
