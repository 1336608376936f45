/*
 * Guide dialog offering to turn on the charging screen. Its button initializes and enables the
 * charging screen helper, switches the locker setting on if it is off, shows a toast, runs the
 * base click handling, then logs an analytics event. The guide title resource is reused as the
 * description text.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

public final class ChargingScreenGuideDialog extends BaseChargingDialog
{
    public ChargingScreenGuideDialog(final Context context) {
        super(context);
    }

    @Override
    public int getButtonText() {
        return AppResources.StringRes.settings_auth_button_text;
    }

    @Override
    public void onButtonClick(final View view) {
        // init is called before setEnabled on every click.
        ChargingScreenHelper.init();
        ChargingScreenHelper.setEnabled(true);
        // The locker setting is written only when it is currently off.
        if (!LockerSettings.isEnabled()) {
            LockerSettings.setEnabled(true);
        }
        Toast.makeText(this.getContext(), AppResources.StringRes.charging_screen_guide_turn_on, Toast.LENGTH_SHORT).show();
        super.onButtonClick(view);
        // Logged after the base click handling, with a fixed type value.
        Analytics.logEvent("Alert_LockerScreen_TurnOn_Clicked", "type", "Turn on");
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(this.context, AppResources.DrawableRes.charging_screen_guide);
    }

    @Override
    public CharSequence getDescription() {
        return this.getResources().getString(AppResources.StringRes.charging_screen_guide_title);
    }
}
