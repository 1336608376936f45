/*
 * Click handler that sets the view given at construction to GONE and ignores the clicked view.
 */
package com.priledor.style.picscollage;

import android.view.View;

public final class HideViewOnClickListener implements View.OnClickListener {
    final View view;

    public HideViewOnClickListener(View v) {
        this.view = v;
    }

    @Override
    public final void onClick(View v) {
        JunkCleanUtils.hideView(view);
    }
}
