/*
 * Low-battery tip dialog that takes its title, description, icon and button text from app
 * resources and, on confirm, runs the caller's action after the base confirm handling.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BatteryLowDialog extends BaseTipDialog
{
    private Runnable okAction;

    public BatteryLowDialog(final Context context, final Runnable okAction, final Runnable show, final Runnable dismiss) {
        // Only the confirm action is kept here; the show and dismiss callbacks go to the base
        // dialog.
        super(context, show, dismiss);
        this.okAction = okAction;
    }

    @Override
    public int getButtonText() {
        return AppResources.StringRes.battery_low_tip_btn_ok;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(this.context, AppResources.DrawableRes.dialog_top_lowbattery);
    }

    @Override
    public void onConfirm() {
        // The base confirm step runs before the caller's action.
        super.onConfirm();
        this.okAction.run();
    }

    @Override
    public CharSequence getDescription() {
        return this.getResources().getString(AppResources.StringRes.battery_low_tip_desc);
    }

    @Override
    public CharSequence getTitle() {
        return this.getResources().getString(AppResources.StringRes.battery_low_tip_title);
    }
}
