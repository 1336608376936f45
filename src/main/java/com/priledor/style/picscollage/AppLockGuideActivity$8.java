package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.view.View;

final class AppLockGuideActivity$8 implements View.OnClickListener {
    final AppLockGuideActivity guideActivity;
    final AlertDialog dialog;

    AppLockGuideActivity$8(AppLockGuideActivity guideActivity, AlertDialog dialog) {
        this.guideActivity = guideActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Cancel only closes the dialog. Nothing is saved and the guide is not finished.
        this.dialog.dismiss();
    }
}
