package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.view.View;

final class AppLockGuideActivity$7 implements View.OnClickListener {
    final AppLockGuideActivity guideActivity;
    final AlertDialog dialog;

    AppLockGuideActivity$7(AppLockGuideActivity guideActivity, AlertDialog dialog) {
        this.guideActivity = guideActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Saves the chosen intruder trigger count, closes the dialog and then ends the guide.
        AppLockProvider.setIntruderSelfieTriggerCount(guideActivity.selectedValue);
        dialog.dismiss();
        guideActivity.finishGuide();
    }
}
